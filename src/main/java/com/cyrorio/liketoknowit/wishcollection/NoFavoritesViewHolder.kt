/*
 * Builds the empty-favorites row, whose discover button logs an analytics action and then posts a
 * ShowFragmentEvent for the Discover tab on the main bus.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ShowFragmentEvent
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.databinding.NoFavoritesEmptyViewLayoutBinding
import com.cyrorio.liketoknowit.utilities.MainBus

class NoFavoritesViewHolder private constructor(private val viewBinding: ViewBinding) : AbstractViewHolder<Void>(viewBinding.root) {

    /**
     * The cast succeeds because the secondary constructor passes a
     * NoFavoritesEmptyViewLayoutBinding.
     */
    val binding: NoFavoritesEmptyViewLayoutBinding get() = viewBinding as NoFavoritesEmptyViewLayoutBinding

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(NoFavoritesEmptyViewLayoutBinding.inflate(inflater, parent, false))

    /**
     * The listener is wired once at construction because the action depends on no item. The event
     * is logged before navigation is requested.
     */
    init {
        binding.discoverButton.setOnClickListener {
            Eventing.logEventAction("/wish-collection/empty-view-button/add-wishes")
            MainBus.sBus.post(ShowFragmentEvent(TabScreen.Discover))
        }
    }

    /**
     * Nothing to bind; the button listener set in init stays in place across rebinds.
     */
    override fun bind(item: Void?, context: Context) {
    }

    class Creator : ViewHolderCreator<Void> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): NoFavoritesViewHolder = NoFavoritesViewHolder(inflater, parent)
    }
}
