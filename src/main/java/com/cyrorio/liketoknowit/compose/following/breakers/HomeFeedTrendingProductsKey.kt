/*
 * Key lambda for trending products that fetches the (product, post-with-publisher) pair at the
 * index and returns whatever the supplied key function gives for that index and pair.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product

internal class HomeFeedTrendingProductsKey(
    private val key: (Int, Pair<Product, LtkWithPublisher>) -> Any,
    private val items: List<Pair<Product, LtkWithPublisher>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
