/*
 * Looks up the item at an index and returns contentType applied to it.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

private class GlobalSearchStackedEmptyStateItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
