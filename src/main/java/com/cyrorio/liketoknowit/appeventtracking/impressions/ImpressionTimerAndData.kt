/*
 * Decides when a visible item counts as an impression. Callers write visible fractions into
 * highestPercentShowing. The first value above zero fires onVisibilityStart, and the first
 * crossing to at least 0.5 starts a timer in the owner's lifecycleScope. If the item is still
 * partly visible when the timer ends, timeGoal is set and onImpression runs a block that sends the
 * state to Eventing by its view model type. Writing zero or less cancels the timer and resets
 * every flag for the next cycle.
 */
package com.cyrorio.liketoknowit.appeventtracking.impressions

import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.impressions.interfaces.IImpressionState
import com.cyrorio.liketoknowit.appeventtracking.modifiers.onImpression
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Process-wide map holding one tracker per IImpressionState key; nothing in this class adds or
 * removes entries.
 */
val impressionMap: MutableMap<IImpressionState, ImpressionTimerAndData> = mutableMapOf()

/**
 * state is held weakly, so every use goes through get() and does nothing once the object has been
 * collected.
 */
class ImpressionTimerAndData(
    var timeGoal: Boolean = false,
    var isDone: Boolean = false,
    var impressionTimeout: Long = 1000L,
    var state: WeakReference<IImpressionState> = WeakReference(null),
    val owner: LifecycleOwner,
    val inception: Long = SystemClock.elapsedRealtime()
) {
    // latestPercentShowing is the last value written and is what the timer checks;
    // _highestPercentShowing only grows within a cycle.
    private var latestPercentShowing = 0f
    private var _highestPercentShowing = 0f
    private var timerJob: Job? = null
    private var visibilityStartFired = false

    var highestPercentShowing: Float
        get() = _highestPercentShowing
        set(value) {
            // Example: 0.3 fires onVisibilityStart without a timer, 0.6 starts the timer because
            // the highest value was 0.3, 0.8 does nothing new, and 0 resets everything.
            when {
                value <= 0 -> {
                    timerJob?.cancel()
                    timerJob = null
                    // Reset for next impression cycle
                    visibilityStartFired = false
                    isDone = false
                    timeGoal = false
                    _highestPercentShowing = 0f
                    latestPercentShowing = 0f
                }

                else -> {
                    // Fire onVisibilityStart once when first crossing above 0%
                    if (!visibilityStartFired) {
                        visibilityStartFired = true
                        state.get()?.onVisibilityStart()
                    }
                    // The timer starts only when the value first crosses from below 0.5, so later
                    // values at or above 0.5 cannot restart it before a reset.
                    if (value >= 0.5f && _highestPercentShowing < 0.5f) {
                        startTimer()
                    }
                    if (value > _highestPercentShowing) {
                        _highestPercentShowing = value
                    }
                    latestPercentShowing = value
                }
            }
        }

    // Any earlier job is cancelled first so only one countdown runs, and launching in
    // lifecycleScope ties the job to the owner's lifecycle.
    fun startTimer() {
        timerJob?.cancel()
        timerJob = owner.lifecycleScope.launch {
            delay(impressionTimeout)

            // Any visibility above zero counts here, so an item that dropped from 0.6 to 0.2 still
            // scores; a drop to 0 would already have cancelled this job through the setter.
            when (latestPercentShowing > 0) {
                true -> {
                    timeGoal = true
                    onImpression(this@ImpressionTimerAndData) {
                        // Dispatch to the matching Eventing overload for known view model types
                        (state.get() as? ProductImageVM)?.let { Eventing.onImpressionEvent(it) }
                        (state.get() as? LtkHeroImageVM)?.let { Eventing.onImpressionEvent(it) }
                        (state.get() as? BrandProfileVM)?.let { Eventing.onImpressionEvent(it) }
                        (state.get() as? LTKVideoPlayerVM)?.let { Eventing.onImpressionEvent(it) }
                    }
                }

                else -> {
                }
            }
        }
    }
}
