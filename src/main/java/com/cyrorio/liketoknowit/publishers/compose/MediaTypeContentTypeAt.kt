/*
 * Turns a list index into the content type the given function returns for the item at that index.
 */
package com.cyrorio.liketoknowit.publishers.compose

class MediaTypeContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType.invoke(items.get(i))
}
