/*
 * Gives DiffUtil the list sizes and per-position comparisons. Identity ignores case, so the ids
 * "AB1" and "ab1" count as one product, which DiffUtil can report as changed rather than removed
 * and inserted.
 */
package com.cyrorio.liketoknowit.productcard

import androidx.recyclerview.widget.DiffUtil
import com.cyrorio.liketoknowit.discover.model.Product

/**
 * Diff of two product lists of a carousel: the same product is the same id (ignoring case), and
 * its content is unchanged when the two products are equal.
 */
class ProductsDiffCallback(
    private val oldProducts: List<Product>,
    private val newProducts: List<Product>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldProducts.size

    override fun getNewListSize(): Int = newProducts.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldProducts[oldItemPosition].id.equals(newProducts[newItemPosition].id, ignoreCase = true)

    /**
     * DiffUtil calls this only for pairs that areItemsTheSame accepted.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldProducts[oldItemPosition] == newProducts[newItemPosition]
}
