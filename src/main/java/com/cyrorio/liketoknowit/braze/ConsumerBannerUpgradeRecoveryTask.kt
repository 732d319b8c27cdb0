/*
 * Runs the end of the post-upgrade Consumer recovery as a suspend step. The snapshot has to come
 * before the reconfigure, and both run inside the configure lock, because the snapshot only
 * captures banners while the SDK is still on the Consumer key.
 */
package com.cyrorio.liketoknowit.braze

import com.cyrorio.liketoknowit.app.RsApplication

import timber.log.Timber

/**
 * Awaits in-flight Consumer banner warm-up, then reapplies Braze configuration with the resolved key
 * and refreshes the Consumer banner cache.
 */
internal suspend fun consumerBannerUpgradeRecoveryTask() {
    try {
        runCatching { RsBrazeManager.awaitConsumerSalesBannerWarmup() }
            .onFailure { Timber.e(it, "BrazeFSM: ANDROID-1834 Consumer upgrade warm-up failed") }
        synchronized(RsBrazeManager.brazeConfigureLock) {
            RsBrazeManager.snapshotConsumerSalesBannersIfOnConsumerKey()
            RsBrazeManager.applyBrazeConfigurationLocked(
                RsApplication.appContext,
                RsBrazeManager.resolvedBrazeApiKey(),
            )
        }
        RsBrazeManager.invalidateConsumerBannerCache()
        Timber.e(
            "BrazeFSM: ANDROID-1834 upgrade recovery complete snapshots=%d",
            RsBrazeManager.consumerSalesBannerSnapshots.size,
        )
    } finally {
        // Cleared in finally, so a failed or cancelled warm-up or reconfigure above still lets a
        // later warm-up be scheduled.
        RsBrazeManager.consumerWarmupInFlight.set(false)
    }
}
