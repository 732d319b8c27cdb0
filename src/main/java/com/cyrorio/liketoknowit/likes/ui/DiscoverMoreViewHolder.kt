/*
 * Footer row built through its Creator, which the adapter calls for footer rows. Having no data,
 * it is typed on Void and its bind does nothing. Its only behaviour is the click listener set once
 * in init, which posts a Discover tab event on MainBus.
 */
package com.cyrorio.liketoknowit.likes.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ShowFragmentEvent
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.databinding.DiscoverMoreListItemBinding
import com.cyrorio.liketoknowit.utilities.MainBus

/**
 * The row after the last liked post; its discover button opens the Discover tab.
 */
class DiscoverMoreViewHolder private constructor(val binding: DiscoverMoreListItemBinding) : AbstractViewHolder<Void>(binding.root) {

    /**
     * Exposed as a field for Java code; the listener sits on the binding's view, so replacing this
     * field does not move the listener.
     */
    @JvmField
    var mDiscoverButton: TextView? = binding.discoverButton

    /**
     * attachToRoot is false because the RecyclerView adds the view itself.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(DiscoverMoreListItemBinding.inflate(inflater, parent, false))

    init {
        binding.discoverButton.setOnClickListener {
            MainBus.sBus.post(ShowFragmentEvent(TabScreen.Discover))
        }
    }

    /** Nothing to bind: the row has no data. */
    override fun bind(item: Void?, context: Context) {
    }

    class Creator : ViewHolderCreator<Void> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): DiscoverMoreViewHolder = DiscoverMoreViewHolder(inflater, parent)
    }
}
