/*
 * Provides a list row that, when tapped, asks a delegate to create a new collection or list; the
 * row itself carries no item data.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.NewCollectionListItemBinding
import com.cyrorio.liketoknowit.wishcollection.delegates.WishCollectionActionsDelegate

class NewWishCollectionsViewerViewHolder private constructor(inflater: LayoutInflater, parent: ViewGroup, binding: NewCollectionListItemBinding = NewCollectionListItemBinding.inflate(inflater, parent, false)) : AbstractViewHolder<Void>(binding.root) {

    /**
     * Must be set through setDelegates before the row is tapped. The click reads it only at tap
     * time, so a tap fails if it was never set, but bind does not.
     */
    private lateinit var wishCollectionActionsDelegate: WishCollectionActionsDelegate

    fun setDelegates(delegate: WishCollectionActionsDelegate) {
        wishCollectionActionsDelegate = delegate
    }

    /**
     * A Void item is always null, so bind only attaches the click listener again.
     */
    override fun bind(item: Void?, context: Context) {
        itemView.setOnClickListener {
            wishCollectionActionsDelegate.createNewCollectionOrList()
        }
    }

    class Creator : ViewHolderCreator<Void> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): NewWishCollectionsViewerViewHolder = NewWishCollectionsViewerViewHolder(inflater, parent)
    }
}
