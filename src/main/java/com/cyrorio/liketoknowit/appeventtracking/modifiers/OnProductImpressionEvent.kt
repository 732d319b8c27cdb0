/*
 * Decides when a visible element counts as an impression and fires its callback once.
 * onImpressionChange runs on each bounds change: it records each unique id's first-seen time, gets
 * or creates the element's ImpressionTimerAndData in the shared impressionMap and stores the
 * visible fraction. It then calls onImpression, which fires when the timer goal is met and at
 * least half the element is showing. Both shared maps are locked on themselves and kept capped in
 * size.
 */
package com.cyrorio.liketoknowit.appeventtracking.modifiers

import android.os.SystemClock
import androidx.compose.ui.spatial.RelativeLayoutBounds
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.app.memory.FullBleedVideoPresence
import com.cyrorio.liketoknowit.app.memory.VideoTransitionMemoryGuard
import com.cyrorio.liketoknowit.appeventtracking.impressions.ImpressionTimerAndData
import com.cyrorio.liketoknowit.appeventtracking.impressions.impressionMap
import com.cyrorio.liketoknowit.appeventtracking.impressions.interfaces.IImpressionState
import java.lang.ref.WeakReference

private const val MAX_IMPRESSIONS_IN_MAP = 500 // Store only the latest 500 impressions.
private const val TIME_TO_IMPRESS = 1000 // * By default only register this impression as having occurred if:
// 1) On screen for 1 whole second.
// 2) At least 50% of the element is within the window.
/**
 * Unique ids of impressions already seen, with the time they were first recorded.
 * Shared by all callers.
 */
private val processingImpression = mutableMapOf<String, Long>()

fun onImpressionChange(
    state: IImpressionState,
    relativeLayoutBounds: RelativeLayoutBounds,
    owner: LifecycleOwner,
) {
    // While video covers the screen, zeroing the fraction stops onImpression's 50% check from
    // passing on a stale value.
    if (FullBleedVideoPresence.isActive.value || VideoTransitionMemoryGuard.isTransitionInFlight()) {
        synchronized(impressionMap){
            impressionMap[state]?.highestPercentShowing = 0f
        }
        return
    }

    synchronized(processingImpression){
        if (processingImpression[state.uniqueId] == null) {
            if (processingImpression.size >= MAX_IMPRESSIONS_IN_MAP) {
                // When 500 ids are held, this is 500 - 50 = 450, so the 450 most recently
                // first-seen ids are kept and the 50 oldest are dropped.
                val lopSize = MAX_IMPRESSIONS_IN_MAP - MAX_IMPRESSIONS_IN_MAP / 10
                val kept = processingImpression
                    .toList()
                    .sortedBy { (_, value) -> value }
                    .reversed()
                    .subList(0, lopSize)
                processingImpression.clear()
                processingImpression.putAll(kept)
            }
            processingImpression[state.uniqueId] = SystemClock.elapsedRealtime()
        }
    }

    val saved: ImpressionTimerAndData = synchronized(impressionMap){
        impressionMap.getOrPut(state) {
            ImpressionTimerAndData(
                inception = TIME_TO_IMPRESS.toLong(),
                state = WeakReference(state),
                owner = owner
            )
        }
    }

    // Record the fraction of the element currently visible in the window.
    val percentShowing = relativeLayoutBounds.fractionVisibleInWindow()

    // The fraction is overwritten, not maxed; after an impression fires, only a fully hidden
    // element (0) resets it.
    if (!saved.isDone || percentShowing <= 0f) {
        saved.highestPercentShowing = percentShowing

        onImpression(saved) {
            state.onImpressionEvent()
        }
    }
}

fun onImpression(saved: ImpressionTimerAndData?, runOnlyWhenIsDone: () -> Unit) {
    if (saved != null && !saved.isDone && saved.timeGoal && saved.highestPercentShowing >= .5f) {
        // Set before the callback, so later calls for the same entry cannot fire it again.
        saved.isDone = true
        runOnlyWhenIsDone()
        trimImpressionMap()
    }
}

fun trimImpressionMap() {
    synchronized(impressionMap){
        // Keeps at most the 500 entries with the largest inception values; smaller maps are
        // rewritten unchanged.
        impressionMap.toList().sortedBy {
            it.second.inception
        }.takeLast(
            MAX_IMPRESSIONS_IN_MAP
        ).also {
            impressionMap.clear()
            impressionMap.putAll(it)
        }
    }
}
