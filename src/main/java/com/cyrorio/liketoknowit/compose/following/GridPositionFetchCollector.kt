/*
 * Pages the feed as the grid nears its end. Each (last visible index, total) pair is checked
 * against a four-item gate and logged together with layout details. When the gate passes, a
 * recommended fetch is tried before the next page of activities.
 */
package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.compose.following.breakers.BreakerDebugTrace
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM

import kotlinx.coroutines.flow.FlowCollector

internal class GridPositionFetchCollector(
    private val state: FollowingScreenVM,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        // Example: with a total of 20 the gate passes from last index 16 onward, provided no fetch
        // is running and fetchPosts is not done. A total of 0 never passes.
        val (last, total) = value
        // Load next when we're close to the end.
        val gatePass = total > 0 &&
            last >= total - 4 &&
            !state.activitiesFetcher.isFetching.value &&
            !state.activitiesFetcher.fetchPosts.isDone()
        // These layout values are read only for the trace, and the gate does not use them.
        val layout = state.gridState.layoutInfo
        val vis = layout.visibleItemsInfo
        val lastVis = vis.maxByOrNull { it.index }
        BreakerDebugTrace.log("gridEnd", "GridPositionFetchCollector", "near end", mapOf(
            "lastVisible" to last,
            "total" to total,
            "renderedFeedCount" to state.renderedFeedCount,
            "visibleCount" to vis.size,
            "lastVisibleHeight" to (lastVis?.size?.height ?: -1),
            "viewportEnd" to layout.viewportEndOffset,
            "threshold" to 4,
            "isFetching" to state.activitiesFetcher.isFetching.value,
            "isDone" to state.activitiesFetcher.fetchPosts.isDone(),
            "gatePass" to gatePass,
        ))
        if (gatePass) {
            // The activities page is requested only when fetchRecommendedIfNeeded returns false.
            val fetchedRecommended = fetchRecommendedIfNeeded(state)
            BreakerDebugTrace.log("gridEnd", "GridPositionFetchCollector", "fetch", mapOf("fetchedRecommended" to fetchedRecommended))
            if (!fetchedRecommended) {
                fetchNextPageActivitiesIfNeeded(state)
            }
        }
    }
}
