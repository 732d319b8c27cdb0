/*
 * Feeds DiffUtil the old and new lists of the add-to-list sheet by index. DiffUtil asks
 * areContentsTheSame only for pairs areItemsTheSame matched, so a list keeps its row while its
 * shown fields change.
 */
package com.cyrorio.liketoknowit.wishcollection.diffutil

import androidx.recyclerview.widget.DiffUtil
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusMore

/**
 * Compares old and new lists of the "add to list" sheet: the same list by id (ignoring case), the
 * same contents when its name, count, image and taken state are unchanged.
 */
class WishCollectionPlusMoreDiffCallback(
    private val oldWishCollections: List<WishCollectionPlusMore>,
    private val newWishCollections: List<WishCollectionPlusMore>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldWishCollections.size

    override fun getNewListSize(): Int = newWishCollections.size

    /**
     * Ids abc and ABC count as one list.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldWishCollections[oldItemPosition].id.equals(newWishCollections[newItemPosition].id, ignoreCase = true)

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldWishCollections[oldItemPosition]
        val new = newWishCollections[newItemPosition]
        // mWishingForProductId is not compared, so changing only the product being added leaves
        // the row untouched; a count of 3 becoming 4 rebinds it.
        return old.id.equals(new.id, ignoreCase = true) &&
            old.mWishCollection.displayName == new.mWishCollection.displayName &&
            old.mWishCollection.wishesCount == new.mWishCollection.wishesCount &&
            old.mWishCollectionImageUrl == new.mWishCollectionImageUrl &&
            old.mIsTaken == new.mIsTaken
    }
}
