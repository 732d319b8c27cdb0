/*
 * Describes when a daily edit becomes available again and derives countdown values by comparing
 * nextAvailableAt with a given instant, which defaults to now.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import java.time.Duration
import java.time.Instant
import kotlin.math.ceil

data class DailyEditStatus(
    val threadId: String,
    val nextAvailableAt: Instant,
) {
    val normalizedThreadId: String
        get() = threadId.trim()

    /**
     * A blank or whitespace-only thread id counts as available now, so no countdown is shown.
     */
    fun isAvailableNow(): Boolean = normalizedThreadId.isEmpty()

    fun showsCountdown(at: Instant = Instant.now()): Boolean = countdownEndsAt(at) != null

    fun countdownEndsAt(at: Instant = Instant.now()): Instant? {
        if (isAvailableNow()) return null
        return if (hoursRemaining(at) != null) nextAvailableAt else null
    }

    fun hoursRemaining(at: Instant = Instant.now()): Int? {
        val remaining = Duration.between(at, nextAvailableAt)
        if (remaining.isZero || remaining.isNegative) return null

        // Partial hours round up, so 90 minutes left gives 2, while zero or past times give null.
        val seconds = remaining.seconds + (remaining.nano / 1_000_000_000.0)
        return ceil(seconds / 3600.0).toInt()
    }
}
