package com.cyrorio.liketoknowit.video.ui

// Maps a grid index to the key of the item at that index.
class ShopThisPostSimilarProductsKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException. Keys must stay unique across items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
