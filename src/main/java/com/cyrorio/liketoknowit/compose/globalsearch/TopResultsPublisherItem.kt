/*
 * Renders one matched creator as a discover card, passing its list position and a tap action built
 * from the query, index and entry.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileDiscoverCreatorCard
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

@Composable
fun LazyItemScope.TopResultsPublisherItem(items: List<PublisherWithLtks>, index: Int, query: String) {
    // Throws if index is outside items, so callers must pass a valid position.
    val item = items[index]
    val publisher = item.publisher

    // The tap action is remembered and rebuilt only when the query, index or entry changes.
    ConsumerProfileDiscoverCreatorCard(
        publisher = publisher, position = index,
        onProfileTapped = remember(query, index, item) { CreatorShopTapAction(query, index, item) },
        requestSource = "GlobalSearchMatchingCreators"
    )
}
