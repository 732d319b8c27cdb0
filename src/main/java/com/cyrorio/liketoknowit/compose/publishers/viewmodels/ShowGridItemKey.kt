/*
 * Builds each grid item's key from its index and item.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

class ShowGridItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
