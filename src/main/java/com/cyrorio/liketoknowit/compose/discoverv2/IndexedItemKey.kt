package com.cyrorio.liketoknowit.compose.discoverv2

/**
 * Item key for [items]: passes the index and the item at that index to [key].
 */
private class IndexedItemKey(
    private val key: (Int, CreatorWithPosts) -> Any?,
    private val items: List<CreatorWithPosts>,
) : (Int) -> Any? {
    /**
     * Passes the index through too, so the key can distinguish duplicate items.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
