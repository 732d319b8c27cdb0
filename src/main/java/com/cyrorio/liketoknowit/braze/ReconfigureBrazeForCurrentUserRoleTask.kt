/*
 * Runs the same steps as the upgrade recovery task but without logging. Warm-up errors are
 * swallowed, the Consumer snapshot comes before the reconfigure under the configure lock, and the
 * in-flight flag is cleared in finally.
 */
package com.cyrorio.liketoknowit.braze

import com.cyrorio.liketoknowit.app.RsApplication

/** After warm-up, reapply Braze for the current user role. */
internal suspend fun reconfigureBrazeForCurrentUserRoleTask() {
    try {
        runCatching { RsBrazeManager.awaitConsumerSalesBannerWarmup() }
        synchronized(RsBrazeManager.brazeConfigureLock) {
            RsBrazeManager.snapshotConsumerSalesBannersIfOnConsumerKey()
            RsBrazeManager.applyBrazeConfigurationLocked(
                RsApplication.appContext,
                RsBrazeManager.resolvedBrazeApiKey(),
            )
        }
        RsBrazeManager.invalidateConsumerBannerCache()
    } finally {
        RsBrazeManager.consumerWarmupInFlight.set(false)
    }
}
