/*
 * Diffs wish-list rows by product id ignoring case, and counts a row as changed only when wished
 * state, detail presence or LTK presence differ.
 */
package com.cyrorio.liketoknowit.wishcollection.wish

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares old and new wish lists; a null list counts as empty.
 */
class WishListDiffCallback(
    private val oldWishList: List<LtkWithProduct>?,
    private val newWishList: List<LtkWithProduct>?,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldWishList?.size ?: 0

    override fun getNewListSize(): Int = newWishList?.size ?: 0

    /**
     * A null list has size zero, so DiffUtil never asks about its positions and the !! is not
     * reached.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldWishList!![oldItemPosition].product.id.equals(newWishList!![newItemPosition].product.id, ignoreCase = true)

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldWishList!![oldItemPosition]
        val new = newWishList!![newItemPosition]
        // Other product fields are not compared, so they change without a rebind.
        return old.product.id.equals(new.product.id, ignoreCase = true) &&
            old.product.isWishedFor == new.product.isWishedFor &&
            old.product.hasDetails() == new.product.hasDetails() &&
            old.hasLtk() == new.hasLtk()
    }
}
