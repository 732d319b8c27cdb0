/*
 * Compares two nullable lists of Options for RecyclerView's DiffUtil. Two options match, both as
 * items and in contents, when their ids are equal ignoring case; no other field is compared. A
 * null list counts as empty.
 */
package com.cyrorio.liketoknowit.productcard

import androidx.recyclerview.widget.DiffUtil

import com.cyrorio.liketoknowit.productcard.model.Options

class ProductVariantsOptionsDiffCallback(oldProductsOptions: List<Options>?, newProductsOptions: List<Options>?) : DiffUtil.Callback() {
    var mOldProductsOptions: List<Options>? = null
    var mNewProductsOptions: List<Options>? = null
    override fun getOldListSize(): Int {
        // A null list reports size 0, so DiffUtil never asks about positions in it and the !!
        // below are not reached for that side.
        return mOldProductsOptions?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return mNewProductsOptions?.size ?: 0
    }

    init {
        mOldProductsOptions = oldProductsOptions
        mNewProductsOptions = newProductsOptions
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A null list or an index out of range is caught here and reported as different items
        // instead of failing the diff.
        return try {
            mOldProductsOptions!![oldItemPosition].id.equals(mNewProductsOptions!![newItemPosition].id, ignoreCase = true)
        } catch (e: Exception) {
            false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Contents count as equal whenever the ids match, so an option whose id is unchanged but
        // whose other fields differ is not marked as changed.
        return mOldProductsOptions!![oldItemPosition].id.equals(mNewProductsOptions!![newItemPosition].id, ignoreCase = true)
    }
}
