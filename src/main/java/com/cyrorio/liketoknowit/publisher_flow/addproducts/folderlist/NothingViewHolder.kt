/*
 * Provides a blank row: it inflates a fixed layout, bind does nothing, and Item carries no data,
 * serving only as the row's type for the adapter.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.PubListItemNothingLayoutBinding

/**
 * The binding is a default argument, so the layout is inflated when Creator calls the two-argument
 * form.
 */
class NothingViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup, binding:PubListItemNothingLayoutBinding = PubListItemNothingLayoutBinding.inflate(inflater, parent, false) ) :
    AbstractViewHolder<NothingViewHolder.Item>(binding.root) {

    override fun bind(item: Item?, context: Context) {}

    class Item
    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): NothingViewHolder =
            NothingViewHolder(inflater, parent)
    }
}
