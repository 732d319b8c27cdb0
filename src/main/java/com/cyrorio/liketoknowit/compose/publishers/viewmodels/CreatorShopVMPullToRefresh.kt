package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Runs every refresh call concurrently and returns only after all finish; the first failure
 * cancels the rest and is rethrown.
 */
suspend fun CreatorShopVM.performPullToRefreshTabs(
    includeVideosTab: Boolean,
    includeProductsTab: Boolean,
    owner: LifecycleOwner,
) {
    coroutineScope {
        val refreshCalls = mutableListOf<Deferred<*>>(
            async { refreshCalls1() },
            async { refreshCalls2() },
            async { refreshCalls3() },
            async { refreshCalls4() },
            async { refreshCalls5() },
            async { refreshCalls6(owner) },
        )
        // Optional tab loads join the same list, so they share the awaitAll barrier and its
        // cancellation.
        if (includeVideosTab) {
            refreshCalls.add(async { loadVideosTab() })
        }
        if (includeProductsTab) {
            refreshCalls.add(async { loadProductsTab() })
            refreshCalls.add(async { loadProductsTabPage() })
            refreshCalls.add(async { loadProductsTabExtra() })
        }
        refreshCalls.awaitAll()
        // Flags are set only after awaitAll succeeds, so a failed refresh leaves the tab marked as
        // not loaded.
        if (includeVideosTab) hydration.hasLoadedVideosTabData = true
        if (includeProductsTab) hydration.hasLoadedProductsTabData = true
    }
}
