/*
 * Builds each lazy item key from the index and product at that position.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.discover.model.Product

class ProductsCarouselItemKey(
    private val key: (Int, Product) -> Any,
    private val items: List<Product>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
