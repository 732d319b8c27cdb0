/*
 * Pulses the favorites-tab heart in response to an AnimateHeartBeatEvent, at most once per three
 * seconds. A timestamp held in the object throttles every caller. An accepted call copies the
 * event's size and pause into the shared pulse state on the main thread, switches the pulse on,
 * waits the pause, then switches it off.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import android.os.SystemClock

import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.wishcollection.busevents.AnimateHeartBeatEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object OnAnimateWishListHeartBeat {
    /**
     * Elapsed-realtime milliseconds before which calls are dropped, and 0 lets the first call
     * through. For example, a call at 10,000 sets 13,000, so a call at 12,000 is ignored and one
     * at 13,001 runs.
     */
    private var nextAnimationOk: Long = 0

    fun IHomeActivity.onAnimateWishListHeartBeat(
        event: AnimateHeartBeatEvent
    ) {
        if (SystemClock.elapsedRealtime() > nextAnimationOk) {
            // Make the animation only happen every 3 seconds
            nextAnimationOk = SystemClock.elapsedRealtime() + 3 * 1000
            // The three-second window is used up even when no home activity exists and nothing
            // animates.
            RsApplication.appBase.homeActivity?.let { homeActivity ->
                val state = TabScreen.Favorites.pulseHeartState
                homeActivity.lifecycleScope.launch(Dispatchers.Main) {
                    state.pulseHeartSize = event.pulseHeartSize
                    state.pulseHeartPauseDuration = event.pulseHeartPauseDuration
                    state.pulseHeart = true
                    // The pulse stays on for exactly the event's pause before being reset.
                    delay(state.pulseHeartPauseDuration)
                    state.pulseHeart = false
                }
            }
        }
    }
}
