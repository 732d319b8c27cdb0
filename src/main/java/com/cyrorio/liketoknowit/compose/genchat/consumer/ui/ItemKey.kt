/*
 * Adapts a per-item key function into an index-based lookup over the given items.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

private class ItemKey(private val key: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(idx: Int) : Any? {
        return key(items[idx])
    }
}
