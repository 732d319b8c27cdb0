/*
 * Background retry that re-prefetches sales banners through the manager, pushes any active ones
 * into the view model's state and logs failures other than cancellation.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.following.toSalesBannerUiModel

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Retries the consumer sales-banner prefetch up to three times, two seconds apart,
 * and publishes the first non-empty set of active banners.
 */
internal suspend fun FollowingScreenVM.retryBrazeSalesBanners(manager: RsBrazeManager) {
    try {
        // Each attempt waits 2 s first, so the attempts start about 2, 4 and 6 s after entry.
        for (i in 1..3) {
            delay(2000L)
            manager.prefetchConsumerSalesBannersIfNeeded(force = true)
            val retryCards = manager.getCachedConsumerSalesBanners().filterActiveSalesBanners()
            // If all three attempts come back empty, the banners stay unchanged and the function
            // returns without logging.
            if (retryCards.isEmpty()) continue

            withContext(Dispatchers.Main) {
                updateSalesBannerItems(retryCards.map { it.toSalesBannerUiModel() })
            }
            logLaunchSourceCards("prefetch-retry$i", retryCards)
            return
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still stops; any other error is only logged.
        if (e is CancellationException) throw e
        Timber.e(e, "ANDROID-1436 background sales-banner retry failed after empty Step 2; SDK cache may not warm before next cold launch")
    }
}
