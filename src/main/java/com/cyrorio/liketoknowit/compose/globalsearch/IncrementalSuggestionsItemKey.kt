/*
 * Adapts a two-argument key function to an index-only one by fetching the item from items.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

class IncrementalSuggestionsItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
