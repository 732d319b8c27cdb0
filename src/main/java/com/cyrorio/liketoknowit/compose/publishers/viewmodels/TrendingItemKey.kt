/*
 * Adapts a key function that takes an index and a trending entry to the index-only key a lazy list
 * calls.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

class TrendingItemKey(
    private val key: (Int, TrendingEntry) -> Any,
    private val entries: List<TrendingEntry>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        return key(i, entries[i])
    }
}
