/*
 * Supplies a header row for the influencer list whose content comes entirely from the layout the
 * Creator inflates, because binding ignores its String item.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.InfluencersHeaderListItemBinding

class InfluencerHeaderViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup, binding: InfluencersHeaderListItemBinding = InfluencersHeaderListItemBinding.inflate(inflater, parent, false)) : AbstractViewHolder<String>(binding.root) {

    /**
     * Reads neither item nor context, so the header looks the same for any String passed, null
     * included, and for every rebind.
     */
    override fun bind(item: String?, context: Context) {
    }

    class Creator : ViewHolderCreator<String> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): InfluencerHeaderViewHolder = InfluencerHeaderViewHolder(inflater, parent)
    }
}
