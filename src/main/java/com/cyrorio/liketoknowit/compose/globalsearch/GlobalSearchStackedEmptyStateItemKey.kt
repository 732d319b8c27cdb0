/*
 * Returns the key function's result for the item at a given index.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

private class GlobalSearchStackedEmptyStateItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
