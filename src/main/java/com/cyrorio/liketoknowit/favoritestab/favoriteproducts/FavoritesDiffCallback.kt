/*
 * Feeds DiffUtil the old and new favorite Wish lists so a RecyclerView can work out which rows
 * were added, removed, moved or changed.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import androidx.recyclerview.widget.DiffUtil
import com.cyrorio.liketoknowit.wishcollection.model.Wish

class FavoritesDiffCallback(private val oldWishes : List<Wish>, private val newWishes : List<Wish>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldWishes.size
    }

    override fun getNewListSize(): Int {
        return newWishes.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Uses reference identity, so a Wish rebuilt with equal fields counts as a new item: a
        // removal plus an insertion, not a change.
        return oldWishes[oldItemPosition] === newWishes[newItemPosition]
    }
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldWish: Wish = oldWishes[oldItemPosition]
        val newWish: Wish = newWishes[newItemPosition]
        // Prices compare with ==, and the four ids compare ignoring case, so "AB" and "ab" count
        // as equal.
        return oldWish.previousPrice == newWish.previousPrice &&
                oldWish.currentPrice == newWish.currentPrice &&
                oldWish.pricePercentChange == newWish.pricePercentChange &&
                oldWish.id.equals(newWish.id, true) &&
                oldWish.ltkId.equals(newWish.ltkId, true) &&
                oldWish.productId.equals(newWish.productId, true) &&
                oldWish.productDetailsId.equals(newWish.productDetailsId, true)
    }
}
