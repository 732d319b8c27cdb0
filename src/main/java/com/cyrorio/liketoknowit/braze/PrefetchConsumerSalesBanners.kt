package com.cyrorio.liketoknowit.braze

import com.cyrorio.liketoknowit.app.RsApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

/** Prefetch consumer Braze sales-banner cards into [RsBrazeManager.consumerSalesBannerCache]. */
suspend fun prefetchConsumerSalesBanners(consumerApiKey: String) {
    // The mutex serialises fetches, so the temporary configuration switch below never overlaps
    // another fetch.
    RsBrazeManager.brazeContentCardsFetchMutex.withLock {
        // A fresh cache returns before any configuration change, so nothing needs restoring.
        if (RsBrazeManager.consumerBannerCacheIsFresh()) return
        synchronized(RsBrazeManager.brazeConfigureLock) {
            RsBrazeManager.applyBrazeConfigurationLocked(RsApplication.appContext, consumerApiKey)
        }
        try {
            // Short pause after switching the Braze configuration before requesting cards.
            delay(200L)
            // Offline cards are rejected and the wait is bounded at 5,000 ms.
            val fetched = RsBrazeManager.awaitContentCardsRefreshOnce(false, 5_000L)
            val bannersOnly = RsBrazeManager.filterPersistableSalesBanners(fetched)
            // Cache and timestamp are replaced only when banners survive filtering; an empty
            // result never overwrites existing banners.
            if (bannersOnly.isNotEmpty()) {
                RsBrazeManager.consumerSalesBannerCache = bannersOnly
                RsBrazeManager.consumerBannerCacheWrittenAt = System.currentTimeMillis()
                RsBrazeManager.persistConsumerSalesBannerCache(bannersOnly)
                RsBrazeManager.lastPrefetchReturnedZeroBanners = false
            } else if (fetched.isNotEmpty()) {
                // Braze returned cards but all were filtered out.
                RsBrazeManager.lastPrefetchReturnedZeroBanners = true
            }
            // If nothing was fetched, the cache is left unchanged.
        } finally {
            // Runs even on failure or cancellation, restoring the resolved key configuration.
            synchronized(RsBrazeManager.brazeConfigureLock) {
                RsBrazeManager.applyBrazeConfigurationLocked(RsApplication.appContext, RsBrazeManager.resolvedBrazeApiKey())
            }
        }
    }
}
