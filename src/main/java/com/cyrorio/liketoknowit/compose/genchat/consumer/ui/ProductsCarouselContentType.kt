package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.discover.model.Product

class ProductsCarouselContentType(
    private val items: List<Product>,
) : (Int) -> Any? {
    // The item is only looked up; no content type is assigned.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index even though null is returned.
        items[index]
        return null
    }
}
