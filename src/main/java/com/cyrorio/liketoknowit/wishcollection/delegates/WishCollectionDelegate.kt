/*
 * Gives rows the collection's shown products as a mutable list, and a position-based selection
 * setter.
 */
package com.cyrorio.liketoknowit.wishcollection.delegates

import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * The list of one wish collection as its rows see it: the products shown and which are selected.
 */
interface WishCollectionDelegate {
    val ltksWithProduct: MutableList<LtkWithProduct>

    fun setSelected(position: Int, isSelected: Boolean)
}
