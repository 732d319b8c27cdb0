/*
 * ltksWithProduct is another name for allProducts: its getter returns that same list object, not a
 * copy.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * What a products carousel hands to each card, so a click opens the carousel's full product list
 * and its ltks. [allProducts] pairs each product with its ltk.
 */
data class GenChatCarouselOpenPayload(
    val products: List<Product>,
    val allProducts: List<LtkWithProduct>,
) {
    val ltksWithProduct: List<LtkWithProduct>
        get() = allProducts
}
