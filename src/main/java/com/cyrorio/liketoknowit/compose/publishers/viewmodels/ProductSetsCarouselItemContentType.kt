package com.cyrorio.liketoknowit.compose.publishers.viewmodels

class ProductSetsCarouselItemContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    // Items share a single content type; the lookup only checks the index
    override fun invoke(index: Int): Any? {
        // Indexing throws for an out-of-range index even though the result is discarded.
        items[index]
        return null
    }
}
