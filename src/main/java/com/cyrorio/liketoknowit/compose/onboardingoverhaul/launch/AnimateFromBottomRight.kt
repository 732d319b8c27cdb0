/*
 * Slides a view from an offset near the bottom-right corner to the origin by stepping two counters
 * in coroutines. The offset shown on each axis is its maximum minus its counter. Setup must run in
 * composition first, since it fills in the pixel sizes and builds the offset State.
 * initializeMoveState then starts the step loop. getViewOffset recomputes the target each time the
 * counters change, and getIntOffset reads it for placement.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.launch

import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class AnimateFromBottomRight(val scope: CoroutineScope) {
    var viewOffset: State<Offset>? = null
    /**
     * Pixel sizes filled in by Setup; they stay 0 until it runs, so no stepping should start
     * before it.
     */
    var maxWidthPx = 0f
    var maxHeightPx = 0f
    /**
     * Once true, Setup returns at once; it is set only when step runs with both stop flags already
     * true.
     */
    var animated = false
    internal var startFromCenterX = false

    /**
     * Counters grow from their start value up to maxWidthPx and maxHeightPx; when a counter
     * reaches its maximum, that axis's offset reaches 0.
     */
    val moveStateX = mutableStateOf(0f)
    val moveStateY = mutableStateOf(0f)
    val aspectRatio = mutableStateOf(1f)
    val stopX = mutableStateOf(false)
    val stopY = mutableStateOf(false)

    @Composable
    fun Setup(transition: Transition<MutableState<Float>>, maxWidth: Dp, maxHeight: Dp, startFromCenterX: Boolean = false) {
        Timber.d("launchAmin: LaunchPage, Setup() animated=$animated")
        if (this.animated) return
        this.startFromCenterX = startFromCenterX
        // A ratio of dp values equals the ratio in px, because one density scales both.
        aspectRatio.value = maxWidth / maxHeight

        val density = LocalDensity.current
        maxWidthPx = with(density) { maxWidth.toPx() }
        maxHeightPx = with(density) { maxHeight.toPx() }

        viewOffset = getViewOffset(transition)
    }

    fun getIntOffset(): IntOffset {
        // Before Setup the offset is (0,0); fractions are truncated toward zero.
        val x = viewOffset?.value?.x ?: 0f
        val y = viewOffset?.value?.y ?: 0f
        return IntOffset(x.toInt(), y.toInt())
    }

    fun initializeMoveState() {
        // Runs only once, while both counters are still 0.
        if (moveStateX.value != 0f || moveStateY.value != 0f) return
        moveStateX.value = if (startFromCenterX) maxWidthPx / 2 else 1f
        moveStateY.value = 1f
        step()
    }

    fun step() {
        scope.launch {
            // Does nothing until the counters are positive, so calls made before
            // initializeMoveState are ignored.
            if (moveStateX.value <= 0f || moveStateY.value <= 0f) return@launch
            if (stopX.value && stopY.value) {
                Timber.d("launchAmin: LaunchPage, step() animated=$animated")
                animated = true
            }
            if (!stopX.value || !stopY.value) {
                scope.launch {
                    delay(10L)
                    // Example: width 800px and height 1600px give an aspect ratio of 0.5, so stepY
                    // is 100. Both axes then take 16 ticks of about 10ms each.
                    doStep(moveStateX, maxWidthPx, if (startFromCenterX) FULL_STEP / 2 else FULL_STEP)
                    // scale the vertical step by the aspect ratio so both axes reach their end together
                    val stepY = FULL_STEP / aspectRatio.value
                    doStep(moveStateY, maxHeightPx, stepY)
                    Timber.d("launchAmin: LaunchPage, step() X=${moveStateX.value}, Y=${moveStateY.value}")
                    if (moveStateX.value < maxWidthPx || moveStateY.value < maxHeightPx) {
                        // keep moving
                        Timber.d("launchAmin: LaunchPage, calling Step maxWidth=$maxWidthPx, maxHeight=$maxHeightPx")
                        step()
                    }
                }
            }
        }
    }

    private fun doStep(moveState: MutableState<Float>, max: Float, stepSize: Float) {
        if (moveState.value < max) {
            // Clamps the last step so the counter lands exactly on max and the offset becomes 0,
            // not negative.
            if (moveState.value + stepSize < max) {
                moveState.value += stepSize
            } else {
                moveState.value = max
            }
        }
    }

    @Composable
    fun getViewOffset(transition: Transition<MutableState<Float>>): State<Offset> {
        val animation = transition.animateOffset(
            label = ""
        ) { state ->
            // throwaway stop flag so logging does not mark stopX/stopY
            val logStop = remember { mutableStateOf(false) }
            Timber.d("launchAmin: LaunchPage, getViewOffset() x=${calcOffsetX(logStop)}, y=${calcOffsetY(logStop)}")
            // The state argument is unused; reading the counters here makes the target follow each
            // step.
            Offset(calcOffsetX(stopX), calcOffsetY(stopY))
        }
        return animation
    }

    private fun calcOffsetX(stop: MutableState<Boolean>): Float {
        return doCalc(moveStateX, maxWidthPx, stop)
    }

    private fun calcOffsetY(stop: MutableState<Boolean>): Float {
        return doCalc(moveStateY, maxHeightPx, stop)
    }

    private fun doCalc(moveState: MutableState<Float>, max: Float, stop: MutableState<Boolean>): Float {
        // Example: max 800 and counter 750 give an offset of 50. A counter at 800 or above gives 0
        // and sets the stop flag.
        val offset = (max - moveState.value).coerceAtLeast(0f)
        if (offset == 0f) {
            Timber.d("launchAmin: LaunchPage, doCalc() stop=true)")
            // Writes the flag only once.
            if (!stop.value) {
                stop.value = true
            }
        }
        return offset
    }

    companion object {
        private const val FULL_STEP = 50F
    }
}
