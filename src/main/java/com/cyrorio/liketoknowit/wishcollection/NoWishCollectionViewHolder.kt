/*
 * Supplies a fixed empty-state row from its inflated layout, created by the Creator with no data
 * or listeners attached.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.NoWishCollectionsEmptyViewLayoutBinding

class NoWishCollectionViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup, binding: NoWishCollectionsEmptyViewLayoutBinding = NoWishCollectionsEmptyViewLayoutBinding.inflate(inflater, parent, false)) : AbstractViewHolder<Void>(binding.root) {

    /**
     * Leaves the layout untouched on every bind; Void admits only null, so there is nothing to
     * read.
     */
    override fun bind(item: Void?, context: Context) {
    }

    class Creator : ViewHolderCreator<Void> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): NoWishCollectionViewHolder = NoWishCollectionViewHolder(inflater, parent)
    }
}
