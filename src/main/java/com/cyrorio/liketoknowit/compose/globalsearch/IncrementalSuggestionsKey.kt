/*
 * Looks up the suggestion at an index and returns key applied to it.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

private class IncrementalSuggestionsKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
