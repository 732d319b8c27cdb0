package com.cyrorio.liketoknowit.appeventtracking

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

object EventTrackingManager {

    // Opens the event gate if events are still blocked after 15 seconds.
    fun blockEvents() {
        // Runs on GlobalScope, so the timer outlives any caller and cannot be cancelled; the gate
        // opens only if _blockEvents is still true after 15000 ms.
        GlobalScope.launch {
            delay(15000)
            if (_blockEvents) {
                Timber.d("blockEvents: waited 15 seconds, forcing to FALSE")
                _blockEvents = false
                setAllowEventGateOpen(true)
            }
            else
                Timber.d("blockEvents: waited 15 seconds, already FALSE")
        }
    }

}
