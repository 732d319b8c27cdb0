/*
 * produceState is keyed on enabled, so flipping it restarts the producer. Each run first stores
 * the current time at once.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import kotlinx.coroutines.delay

/**
 * The current time in epoch millis for Daily Edit countdowns. It ticks once a second while
 * [enabled]; otherwise the last value is kept and nothing recomposes.
 */
@Composable
fun rememberDailyEditCountdownNowMillis(enabled: Boolean = true): Long {
    val nowMillis by produceState(System.currentTimeMillis(), enabled) {
        value = System.currentTimeMillis()
        // enabled is fixed for this producer run, so the loop ends only when a key change or
        // leaving composition cancels it.
        while (enabled) {
            delay(1_000L)
            value = System.currentTimeMillis()
        }
    }
    return nowMillis
}
