/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed list of items.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

private class ItemContentType(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(idx: Int) : Any? {
        return contentType(items[idx])
    }
}
