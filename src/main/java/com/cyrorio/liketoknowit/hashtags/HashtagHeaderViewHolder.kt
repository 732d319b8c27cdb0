/*
 * Shows a single string in the header's title field; Creator inflates the header layout for the
 * list.
 */
package com.cyrorio.liketoknowit.hashtags

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.HashtagHeaderListItemBinding

/** The header row of a hashtag's LTK list: the hashtag's subtitle. */
class HashtagHeaderViewHolder private constructor(
    binding: HashtagHeaderListItemBinding
) : AbstractViewHolder<String>(binding) {

    /**
     * Exposed to Java as a plain field; it starts as the binding's title view.
     */
    @JvmField
    var titleField: TextView? = binding.titleField

    override fun bind(item: String?, context: Context) {
        // A null item clears the text instead of leaving the previous header.
        titleField?.text = item.orEmpty()
    }

    class Creator : ViewHolderCreator<String> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): AbstractViewHolder<String> =
            HashtagHeaderViewHolder(HashtagHeaderListItemBinding.inflate(inflater, parent, false))
    }
}
