/*
 * Turns a list index into the key the given function returns for that item.
 */
package com.cyrorio.liketoknowit.publishers.compose

class MediaTypeItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(i: Int) = key.invoke(items.get(i))
}
