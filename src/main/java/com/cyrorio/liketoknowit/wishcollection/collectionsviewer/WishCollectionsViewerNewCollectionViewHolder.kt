/*
 * Row that inflates new_collection_list_item and is built only through the nested Creator, since
 * its constructor is private. A WishCollectionActionsDelegate can be stored with setDelegates.
 * bind makes no changes, so the row shows its layout exactly as inflated.
 */
package com.cyrorio.liketoknowit.wishcollection.collectionsviewer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.wishcollection.delegates.WishCollectionActionsDelegate

/**
 * AbstractViewHolder that's meant to create a new collection.
 */

class WishCollectionsViewerNewCollectionViewHolder : AbstractViewHolder<Void> {

    /**
     * Null until setDelegates is called. setDelegates is the only place in this class that assigns
     * it, and a later call replaces the earlier delegate.
     */
    private var mWishCollectionActionsDelegate: WishCollectionActionsDelegate? = null

    private constructor(inflater: LayoutInflater, parent: ViewGroup) : super(inflater, parent, R.layout.new_collection_list_item) {

    }

    fun setDelegates(delegate: WishCollectionActionsDelegate) {
        mWishCollectionActionsDelegate = delegate
    }

    override fun bind(item: Void?, context: Context) {

    }

    class Creator : ViewHolderCreator<Void> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): WishCollectionsViewerNewCollectionViewHolder {
            return WishCollectionsViewerNewCollectionViewHolder(inflater, parent)
        }
    }


}
