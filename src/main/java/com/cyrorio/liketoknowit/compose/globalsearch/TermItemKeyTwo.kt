/*
 * Looks up the term at an index and returns its key.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

class TermItemKeyTwo(
    private val key: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
