/*
 * Sends one analytics event, named by the caller, through AmplitudeTrackingManager with no
 * properties attached.
 */
package com.cyrorio.liketoknowit.discover.shopnow

import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager

/**
 * Check event sent beside each product-browser open, so the analytics side can count opens whose
 * regular browse event went missing. [eventName] tells image taps from other taps.
 */
object ShopNowMissingEvent {
    fun browseProduct(eventName: String) {
        AmplitudeTrackingManager.logEvent(eventName)
    }
}
