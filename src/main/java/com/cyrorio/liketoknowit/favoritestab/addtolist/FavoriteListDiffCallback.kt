/*
 * Tells RecyclerView's DiffUtil how two snapshots of wish collections differ. Rows are matched by
 * id, and matched pairs are then checked field by field. DiffUtil asks for both list sizes first,
 * then calls areItemsTheSame, and calls areContentsTheSame only for pairs that matched.
 */
package com.cyrorio.liketoknowit.favoritestab.addtolist

import androidx.recyclerview.widget.DiffUtil
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

class FavoriteListDiffCallback(
    private val oldWishCollection: List<WishCollection>,
    private val newWishCollection: List<WishCollection>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldWishCollection.size

    override fun getNewListSize(): Int = newWishCollection.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Ids are compared ignoring case, so "AB" and "ab" count as the same collection.
        return oldWishCollection[oldItemPosition].id.equals(
            newWishCollection[newItemPosition].id,
            true
        )
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldWishCollection[oldItemPosition]
        val newItem = newWishCollection[newItemPosition]
        // String fields are compared ignoring case; displayName, wishesCount and shareHash must be
        // exactly equal.
        return oldItem.name.equals(newItem.name, true)
                && oldItem.displayName == newItem.displayName
                && oldItem.wishesCount == newItem.wishesCount
                && oldItem.sharedCollectionId.equals(newItem.sharedCollectionId, true)
                && oldItem.sharedUserId.equals(newItem.sharedUserId, true)
                && oldItem.shareHash == newItem.shareHash
                && (oldItem.latestWish?.id ?: "no").equals(newItem.latestWish?.id, true)
    }

}
