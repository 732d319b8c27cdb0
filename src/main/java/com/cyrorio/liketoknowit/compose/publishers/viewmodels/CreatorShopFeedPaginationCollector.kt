/*
 * Answers each pagination signal by loading the next page for whichever tab is selected. A request
 * is skipped when there is no next-page cursor or when a fetch or search for that tab is already
 * running.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.flow.FlowCollector

class CreatorShopFeedPaginationCollector<T>(
    private val state: CreatorShopVM,
) : FlowCollector<Pair<Boolean, Boolean>> {
    override suspend fun emit(value: Pair<Boolean, Boolean>) {
        // Tab indexes map as 0 posts, 1 videos, 2 products; any other index does nothing.
        when (state.selectedTabIndex.intValue) {
            0 -> {
                // A null or empty meta.next means the last page is already loaded, so no request
                // is made.
                val hasNext = !(state.recentPosts.value?.meta?.next.isNullOrEmpty())
                if (!hasNext) return
                if (state.isFetchingRecentPosts) return
                if (state.isSearchingPosts) return
                state.fetchRecentPosts()
            }
            1 -> {
                val hasNext = !(state.recentVideos.value?.meta?.next.isNullOrEmpty())
                if (!hasNext) return
                // Videos have no search guard, unlike the posts and products branches.
                if (state.isFetchingRecentVideos) return
                state.fetchRecentVideos()
            }
            2 -> {
                val hasNext = !(state.recentProductsData.value?.meta?.next.isNullOrEmpty())
                if (!hasNext) return
                if (state.isFetchingRecentProducts) return
                if (state.isSearchingProducts) return
                state.fetchRecentProducts(true)
            }
        }
    }
}
