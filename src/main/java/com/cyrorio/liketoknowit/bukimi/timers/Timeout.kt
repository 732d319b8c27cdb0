/*
 * Posts two delayed callbacks on a main-looper Handler. With the defaults, LOAD_SLOW fires 5 s and
 * LOAD_TIMED_OUT 20 s after start, and both fire unless they are cancelled first.
 */
package com.cyrorio.liketoknowit.bukimi.timers

import android.os.Handler
import android.os.Looper
import com.cyrorio.liketoknowit.bukimi.events.LifecycleEvent

/**
 * Page-load timers: [startLoadingTimers] arms one timer per [LifecycleEvent]; each that runs out
 * before [cancelLoadingTimers] is called reports its event to [onEvent] on the main thread.
 */
class Timeout(
    private val slowAfterMillis: Long = SLOW_AFTER_MILLIS,
    private val timedOutAfterMillis: Long = TIMED_OUT_AFTER_MILLIS,
    private val onEvent: (LifecycleEvent) -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The Runnables are held as fields so removeCallbacks receives the same instances that were
     * posted.
     */
    private val slow = Runnable { onEvent(LifecycleEvent.LOAD_SLOW) }
    private val timedOut = Runnable { onEvent(LifecycleEvent.LOAD_TIMED_OUT) }

    fun startLoadingTimers() {
        // Clearing first makes a restart run both timers from zero instead of leaving earlier ones
        // pending.
        cancelLoadingTimers()
        handler.postDelayed(slow, slowAfterMillis)
        handler.postDelayed(timedOut, timedOutAfterMillis)
    }

    fun cancelLoadingTimers() {
        handler.removeCallbacks(slow)
        handler.removeCallbacks(timedOut)
    }

    companion object {
        const val SLOW_AFTER_MILLIS = 5_000L
        const val TIMED_OUT_AFTER_MILLIS = 20_000L
    }
}
