/*
 * Inflates the create-profile row layout and, on bind, routes taps on both the whole row and its
 * add text to the item's onClick.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.profilechange

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.databinding.PubListItemCreateProfileLayoutBinding

/**
 * The "create a profile" row of a profile list; tapping it runs the item's action.
 */
class CreateProfileViewHolder private constructor(
    private val binding: PubListItemCreateProfileLayoutBinding
) : AbstractViewHolder<CreateProfileViewHolder.Item?>(binding.root) {

    constructor(inflater: LayoutInflater, parent: ViewGroup) :
        this(PubListItemCreateProfileLayoutBinding.inflate(inflater, parent, false))

    class Item(val onClick: () -> Unit)

    /**
     * Listeners are replaced on every bind, so a recycled row runs only its latest item's action;
     * a null item makes taps do nothing.
     */
    override fun bind(item: Item?, context: Context) {
        binding.root.setOnClickListener { item?.onClick?.invoke() }
        binding.addText.setOnClickListener { item?.onClick?.invoke() }
    }
}
