/*
 * Header row that inflates header_list_item. Because the constructor is private, it is built only
 * through the nested Creator. Binding ignores the item, which is always Void, and sets title_field
 * to the organize_your_liked_items string from the given context.
 */
package com.cyrorio.liketoknowit.wishcollection.collectionsviewer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator

class WishCollectionsViewerHeaderViewHolder : AbstractViewHolder<Void> {

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.header_list_item) {

    }

    override fun bind(item: Void?, context: Context) {
        (itemView.findViewById<TextView>(R.id.title_field)).text = context.getString(R.string.organize_your_liked_items)
    }

    class Creator : ViewHolderCreator<Void> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): WishCollectionsViewerHeaderViewHolder {
            return WishCollectionsViewerHeaderViewHolder(inflater, parent)
        }
    }
}
