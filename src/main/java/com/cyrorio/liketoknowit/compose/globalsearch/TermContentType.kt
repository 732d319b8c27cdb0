/*
 * Maps an index to the content type of the search term there.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

class TermContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
