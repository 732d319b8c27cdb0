/*
 * Turns an index into a content type by applying contentType to the item at that index.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

class IncrementalSuggestionsItemType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
