/*
 * Turns a navigation key into analytics events: when the key resolves to a screen with tracking
 * info, a view-tracking event is sent if a payload is produced, then a navigation event with the
 * given type.
 */
package com.cyrorio.liketoknowit.compose.navigation.tracking

import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey

class NavigationTracker {

    fun trackNavigation(navKey: LtkNavKey?, type: String) {
        LtkNavKey.getScreenOrNull(navKey)?.trackingInfo?.let { trackingInfo ->
            trackingInfo.payloadProvider?.invoke()?.let { payload ->
                Eventing.viewTracking(
                    trackingInfo.logNavigationEventName,
                    payload,
                    trackingInfo.promotionIdProvider?.invoke(),
                    trackingInfo.positionProvider?.invoke() ?: 0
                )
            }

            // Sent even when payloadProvider is missing or returns null, so each screen with
            // tracking info logs its navigation.
            Eventing.trackNavigation(
                trackingInfo.logNavigationEventName,
                type,
                extra = emptyMap()
            )
        }
    }
}
