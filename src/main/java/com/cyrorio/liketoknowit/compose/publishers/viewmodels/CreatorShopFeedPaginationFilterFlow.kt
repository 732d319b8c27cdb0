/*
 * Passes along only the scroll-state pairs where all items are visible and scrolling has stopped,
 * which is when another page should be requested.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CreatorShopFeedPaginationFilterFlow(
    private val upstream: Flow<Pair<Boolean, Boolean>>
) : Flow<Pair<Boolean, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Boolean>>) {
        upstream.collect { pair ->
            val (allItemsVisible, isScrolling) = pair
            // For example, (true, true) is dropped while the list is still moving, and (true,
            // false) passes through unchanged.
            if (allItemsVisible && isScrolling.not()) {
                collector.emit(pair)
            }
        }
    }
}
