/*
 * Refreshes the creator shop on pull-to-refresh by starting every fetch at once in one coroutine
 * scope and then awaiting them all together. Six fetches always run, and each tab flag adds that
 * tab's own fetches.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun CreatorShopVM.performPullToRefreshTabs(
    includeVideosTab: Boolean,
    includeProductsTab: Boolean,
    owner: LifecycleOwner,
) {
    coroutineScope {
        val refreshCalls = mutableListOf<Deferred<*>>(
            async { hydration.fetchProfileAsync() },
            async { hydration.fetchFollowersStatisticsAsync() },
            async { hydration.fetchPostsStatisticsAsync() },
            async { hydration.fetchTrendingPostsAsync() },
            async { hydration.fetchRecentPostsAsync() },
            async { fetchCollectionDataAsync(owner) },
        )
        // With both flags true, the list holds ten fetches.
        if (includeVideosTab) {
            refreshCalls.add(async { hydration.fetchRecentVideosAsync() })
        }
        if (includeProductsTab) {
            refreshCalls.add(async { hydration.fetchProductSetsAsync() })
            refreshCalls.add(async { hydration.fetchRecentProductsAsync() })
            refreshCalls.add(async { hydration.fetchGiftGuidesAsync() })
        }
        // If any fetch throws, awaitAll rethrows and the scope cancels the others, so the
        // tab-loaded flags below stay unset.
        refreshCalls.awaitAll()
        if (includeVideosTab) hydration.hasLoadedVideosTabData = true
        if (includeProductsTab) hydration.hasLoadedProductsTabData = true
    }
}
