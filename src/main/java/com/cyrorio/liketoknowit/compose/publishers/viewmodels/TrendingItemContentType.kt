/*
 * Gives every trending entry the single content type "trendingProduct", so all entries share one
 * type.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

class TrendingItemContentType(
    private val entries: List<TrendingEntry>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val entry = entries[index]
        return "trendingProduct"
    }
}
