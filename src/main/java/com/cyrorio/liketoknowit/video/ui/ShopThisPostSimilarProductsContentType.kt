package com.cyrorio.liketoknowit.video.ui

// Maps a grid index to the content type of the item at that index.
class ShopThisPostSimilarProductsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * A null result means the item has no specific content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
