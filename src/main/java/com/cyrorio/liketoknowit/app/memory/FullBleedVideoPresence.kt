package com.cyrorio.liketoknowit.app.memory

import android.os.SystemClock

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Presence signal for the full-bleed video player. [isActive] holds while the player is open, and
 * the time of the last close is recorded so a recent close can be detected.
 */
object FullBleedVideoPresence {
    private val _isActive = MutableStateFlow(false)
    /**
     * Zero means no close is recorded; elapsedRealtime is never zero once the device has booted,
     * so a real close time never collides with it.
     */
    private val lastClosedAtMs = AtomicLong(0L)

    /** True while the full-bleed video player is present. */
    val isActive: StateFlow<Boolean> = _isActive.asStateFlow()

    /** Updates presence; records the close time when it goes from active to inactive. */
    fun setActive(active: Boolean) {
        val previouslyActive = _isActive.value
        _isActive.value = active
        // Only an active-to-inactive edge records a close; setting false twice keeps the first
        // close time.
        if (previouslyActive && !active) {
            // End of this full-bleed presence.
            lastClosedAtMs.set(SystemClock.elapsedRealtime())
        }
    }

    /**
     * Whether the full-bleed player closed within the last [maxAgeMs]. A close older than that is
     * cleared so it is not reported again.
     */
    fun recentCloseSignalActive(maxAgeMs: Long): Boolean {
        // A non-positive window means no close can count as recent.
        if (maxAgeMs <= 0L) return false
        val now = SystemClock.elapsedRealtime()
        val closedAt = lastClosedAtMs.get()
        if (closedAt == 0L) return false
        if (now - closedAt <= maxAgeMs) return true
        // The compare-and-set clears only the close time read here, so a newer close recorded
        // concurrently is kept.
        lastClosedAtMs.compareAndSet(closedAt, 0L)
        return false
    }
}
