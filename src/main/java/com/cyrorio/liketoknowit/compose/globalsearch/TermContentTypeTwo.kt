/*
 * Maps an index to the content type of the term at that index in items.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

class TermContentTypeTwo(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
