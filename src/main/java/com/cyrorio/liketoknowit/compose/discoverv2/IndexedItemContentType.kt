package com.cyrorio.liketoknowit.compose.discoverv2

/** Content type for [items]: reads the item at the index and always yields null. */
private class IndexedItemContentType(
    private val items: List<CreatorWithPosts>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This read makes an out-of-range index throw, just as the key lookup does.
        items[index]
        return null
    }
}
