/*
 * Renders a tappable header row. bind sets the title text when one is given and makes the whole
 * row call runWhenClicked.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.PubListItemSeeMoreHeaderLayoutBinding

class SeeMoreHeaderViewHolder private constructor(private val viewBinding: ViewBinding) :
    AbstractViewHolder<SeeMoreHeaderViewHolder.Item>(viewBinding.root) {
    val binding get() = viewBinding as PubListItemSeeMoreHeaderLayoutBinding

    constructor(inflater: LayoutInflater, parent: ViewGroup) :
            this(PubListItemSeeMoreHeaderLayoutBinding.inflate(inflater, parent, false))

    override fun bind(item: Item?, context: Context) {
        if (item == null) return
        // A null title leaves the existing text in place, so a recycled row can keep the title it
        // was last bound with.
        if (item.title != null) binding.titleField.text = item.title
        // The click listener is replaced on each bind, so a tap runs the callback of the item
        // bound most recently.
        binding.root.setOnClickListener { item.runWhenClicked.invoke() }
    }

    class Item(
        val title: String? = null,
        val runWhenClicked: ()->Unit
    )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): SeeMoreHeaderViewHolder =
            SeeMoreHeaderViewHolder(inflater, parent)
    }
}
