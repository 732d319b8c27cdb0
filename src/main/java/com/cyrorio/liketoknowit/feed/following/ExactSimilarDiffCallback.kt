/*
 * Computes a DiffUtil diff from the old product list to the exact products in new followed by the
 * newSimilar slots. Only positions inside new can match an old item, so every newSimilar slot
 * diffs as an insertion.
 */
package com.cyrorio.liketoknowit.feed.following

import androidx.recyclerview.widget.DiffUtil
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

class ExactSimilarDiffCallback(
    private val old: List<LtkWithProduct>,
    private val new: List<LtkWithProduct>,
    private val newSimilar: List<LtkWithProduct>
) : DiffUtil.Callback() {
    @Override
    override fun getOldListSize(): Int = old.size

    @Override
    override fun getNewListSize(): Int {
        // Similar slots are counted after the new ones: 3 new and 2 similar give 5, though
        // positions 3 and 4 never match.
        return new.size + newSimilar.size
    }

    @Override
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return if (positionsAreValid(oldItemPosition, newItemPosition)) {
            val oldItem = old[oldItemPosition]
            val newItem = new[newItemPosition]
            // This is an identity check, not equality, so an equal but distinct object counts as a
            // different item.
            oldItem === newItem
        } else {
            false
        }
    }

    @Override
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return if (positionsAreValid(oldItemPosition, newItemPosition)) {
            val oldItem = old[oldItemPosition]
            val newItem = new[newItemPosition]
            // DiffUtil asks this only for pairs it already treats as the same item. The product
            // fields are compared with the eq extension, plus the wished-for flag.
            oldItem.product.id.eq(newItem.product.id, true) &&
                oldItem.product.ltkId.eq(newItem.product.ltkId, true) &&
                oldItem.product.productDetailsId.eq(newItem.product.productDetailsId, true) &&
                oldItem.product.matching.eq(newItem.product.matching, true) &&
                oldItem.product.isWishedFor == newItem.product.isWishedFor
        } else {
            false
        }
    }

    /**
     * The new-side bound leaves out newSimilar, so any index at or past new.size returns false in
     * both comparisons.
     */
    private fun positionsAreValid(oldPos: Int, newPos: Int): Boolean {
        return oldPos >= 0 && oldPos < old.size &&
            newPos >= 0 && newPos < new.size
    }

}
