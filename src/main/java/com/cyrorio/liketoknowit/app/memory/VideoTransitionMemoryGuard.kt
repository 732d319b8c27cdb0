/*
 * Process-wide transition flag stored as a start time from a swappable clock, where zero means
 * idle; begin sets it, end clears it, and isTransitionInFlight expires a start older than
 * maxTransitionWindowMs.
 */
package com.cyrorio.liketoknowit.app.memory

import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import java.util.concurrent.atomic.AtomicLong

object VideoTransitionMemoryGuard {
    private const val TAG = "VideoTransitionGuard"
    // Guardrail against stuck transition flags: self-heal after a safe upper bound.
    @VisibleForTesting
    internal var maxTransitionWindowMs = 6_000L
    @VisibleForTesting
    internal var clock: () -> Long = { SystemClock.elapsedRealtime() }
    private val transitionStartedAtMs = AtomicLong(0L)

    fun begin() {
        val now = clock()
        transitionStartedAtMs.set(now)
    }

    fun end() {
        transitionStartedAtMs.getAndSet(0L)
    }

    fun isTransitionInFlight(): Boolean {
        while (true) {
            val startedAt = transitionStartedAtMs.get()
            if (startedAt == 0L) {
                return false
            }
            val elapsed = clock() - startedAt
            if (elapsed <= maxTransitionWindowMs) {
                return true
            }
            // The compare-and-set clears only the value just read, so a newer start from a racing
            // begin makes the loop re-read instead of being wiped. For example, a start at 1000
            // read at 7001 gives an elapsed time of 6001, which is over 6000, so the flag resets.
            val expired = transitionStartedAtMs.compareAndSet(startedAt, 0L)
            if (expired) {
                return false
            }
        }
    }

    internal fun resetForTest() {
        transitionStartedAtMs.set(0L)
        maxTransitionWindowMs = 6_000L
        clock = { SystemClock.elapsedRealtime() }
    }
}
