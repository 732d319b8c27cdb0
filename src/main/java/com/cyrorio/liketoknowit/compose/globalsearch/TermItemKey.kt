/*
 * Maps an index to the key of the term at that position.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

class TermItemKey(
    private val key: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
