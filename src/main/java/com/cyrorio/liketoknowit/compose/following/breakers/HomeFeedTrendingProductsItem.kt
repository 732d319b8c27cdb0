/*
 * Renders one trending product card per lazy-list index from a (product, post-with-publisher)
 * pair, sizing it to the shared product card width.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverV2ProductCard
import com.cyrorio.liketoknowit.compose.discoverv2.discoverV2ProductCardWidth as DiscoverV2ProductCardWidth
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product

internal class HomeFeedTrendingProductsItem(
    private val items: List<Pair<Product, LtkWithPublisher>>
) {
    @Composable
    fun Item(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Tagged with the HomeFeed tracking section, with an empty bottom slot and the creator row
        // hidden; the index is passed along with both halves of the pair.
        DiscoverV2ProductCard(
            index = index,
            product = item.first,
            lwp = item.second,
            trackingSection = "HomeFeed",
            modifier = Modifier.width(DiscoverV2ProductCardWidth),
            bottomContent = {},
            showCreatorRow = false
        )
    }
}
