/*
 * Binds an Item into a switch row. The title is the hashtag with a "#" prefix, and the switch
 * shows the SwitchFlow's current value. Each toggle goes to the item's callback. Creator inflates
 * the row for the list's view-holder factory.
 */
package com.cyrorio.liketoknowit.hashtags

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.PreferencesTwoLineWithSwitchListItemHashtagBinding

import models.flows.switchflow.SwitchFlow

/** The row of a hashtag's LTK list that limits it to creators the user follows. */
class HashtagFilterByFollowedViewHolder private constructor(
    private val binding: PreferencesTwoLineWithSwitchListItemHashtagBinding
) : AbstractViewHolder<HashtagFilterByFollowedViewHolder.Item>(binding) {

    /** [hashtag] is the key of the listed hashtag; [onCheckedChange] gets the switch's new state. */
    class Item(
        val hashtag: String,
        val switchFlow: SwitchFlow,
        val onCheckedChange: (Boolean) -> Unit,
    )

    override fun bind(item: Item?, context: Context) {
        /**
         * A null item leaves the row exactly as it was.
         */
        item ?: return
        binding.titleField.text = "#${item.hashtag}"
        /**
         * The old listener is removed before isChecked is set, so restoring the state on a
         * recycled row does not fire the previous item's callback.
         */
        binding.switchView.setOnCheckedChangeListener(null)
        /**
         * The flow's value is read once here; later changes show only after the next bind.
         */
        binding.switchView.isChecked = item.switchFlow.isChecked.value
        binding.switchView.setOnCheckedChangeListener { _, isChecked -> item.onCheckedChange(isChecked) }
    }

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): AbstractViewHolder<Item> =
            HashtagFilterByFollowedViewHolder(
                PreferencesTwoLineWithSwitchListItemHashtagBinding.inflate(inflater, parent, false)
            )
    }
}
