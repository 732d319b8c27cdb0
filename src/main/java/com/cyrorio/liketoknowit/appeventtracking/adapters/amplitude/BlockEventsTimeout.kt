/*
 * After a 15-second suspend, clears AppEventTrackingManager's event block and opens its event gate
 * if the block is still set; otherwise it only logs.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.amplitude

import kotlinx.coroutines.delay

import timber.log.Timber

internal suspend fun blockEventsTimeout() {
    // Suspends rather than blocking the thread; if the calling coroutine is cancelled here, the
    // check below never runs.
    delay(15000)

    if (AppEventTrackingManager._blockEvents == true) {
        Timber.d("blockEvents: waited 15 seconds, forcing to FALSE")
        AppEventTrackingManager._blockEvents = false
        AppEventTrackingManager.setAllowEventGateOpen(true)
    }
    else {
        Timber.d("blockEvents: waited 15 seconds, already FALSE")
    }
}
