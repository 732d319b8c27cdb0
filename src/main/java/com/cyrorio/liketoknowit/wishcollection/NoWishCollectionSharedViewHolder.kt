/*
 * Supplies a fixed row from the shared empty-collections layout, inflated by the Creator, with no
 * per-item data or interaction.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.NoWishCollectionsEmptySharedViewLayoutBinding

class NoWishCollectionSharedViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup, binding: NoWishCollectionsEmptySharedViewLayoutBinding = NoWishCollectionsEmptySharedViewLayoutBinding.inflate(inflater, parent, false)) : AbstractViewHolder<Void>(binding.root) {

    /**
     * Ignores its Void item, which is always null, and the context, so every bind leaves the
     * inflated layout as it is.
     */
    override fun bind(item: Void?, context: Context) {
    }

    class Creator : ViewHolderCreator<Void> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): NoWishCollectionSharedViewHolder = NoWishCollectionSharedViewHolder(inflater, parent)
    }
}
