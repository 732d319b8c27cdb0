/*
 * Content-type lambda for trending product cards: any valid index maps to null, giving all cards
 * one shared type, while an out-of-range index throws.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product

internal class HomeFeedTrendingProductsContentType(
    private val items: List<Pair<Product, LtkWithPublisher>>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
