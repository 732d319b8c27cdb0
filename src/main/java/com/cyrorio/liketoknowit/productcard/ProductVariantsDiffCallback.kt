/*
 * Compares an old and a new list of strings for RecyclerView's DiffUtil. Two entries count as the
 * same item, and as having the same contents, when they are equal ignoring case: "Red" and "red"
 * match.
 */
package com.cyrorio.liketoknowit.productcard

import androidx.recyclerview.widget.DiffUtil

class ProductVariantsDiffCallback(oldProducts: List<String>, newProducts: List<String>) : DiffUtil.Callback() {
    var mOldProducts: List<String> = ArrayList()
    var mNewProducts: List<String> = ArrayList()
    override fun getOldListSize(): Int {
        return mOldProducts.size
    }

    override fun getNewListSize(): Int {
        return mNewProducts.size
    }

    init {
        mOldProducts = oldProducts
        mNewProducts = newProducts
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // If either index falls outside its list, the exception is caught and the pair is reported
        // as different items rather than failing the diff.
        return try {
            mOldProducts[oldItemPosition].equals(mNewProducts[newItemPosition], ignoreCase = true)
        } catch (e: Exception) {
            false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldProducts[oldItemPosition].equals(mNewProducts[newItemPosition], ignoreCase = true)
    }
}
