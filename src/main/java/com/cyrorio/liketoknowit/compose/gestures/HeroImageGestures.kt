package com.cyrorio.liketoknowit.compose.gestures

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import com.cyrorio.liketoknowit.compose.zoomableviewer.ZoomableImageViewerMath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun rememberHeroZoomState(): HeroZoomState = remember {
    HeroZoomState(
        scale = Animatable(1f),
        offsetX = Animatable(0f),
        offsetY = Animatable(0f),
    )
}

/**
 * Lets the user pinch the hero image bigger in place. Only two-finger movement is consumed, so a
 * plain tap passes through and [Modifier.passThroughDoubleTap] keeps working. Once all fingers are
 * lifted the image eases back down to its original size in place.
 */
fun Modifier.pinchToZoomInPlace(
    state: HeroZoomState,
    scope: CoroutineScope,
): Modifier = this
    .onSizeChanged { state.viewportSize = it }
    .pointerInput(Unit) {
        awaitEachGesture {
            // requireUnconsumed is false so the gesture still starts when another handler has
            // already consumed the down.
            awaitFirstDown(requireUnconsumed = false)
            // Starting from the current animated values lets a new pinch pick up mid-way through
            // the ease-back instead of jumping.
            var scale = state.scale.value
            var offsetX = state.offsetX.value
            var offsetY = state.offsetY.value
            var gestured = false

            var event = awaitPointerEvent(PointerEventPass.Main)
            // The loop ends once no pointer is pressed, which is the moment the whole gesture
            // counts as finished.
            while (event.changes.any { it.pressed }) {
                if (event.changes.count { it.pressed } >= 2) {
                    val zoom = event.calculateZoom()
                    val pan = event.calculatePan()
                    if (zoom != 1f || pan != Offset.Zero) {
                        scale = ZoomableImageViewerMath.coerceScale(scale * zoom)
                        // At scale 1 or below any pan is dropped and the image sits centred; only
                        // a zoomed image may be dragged.
                        val panned = if (scale > 1f) {
                            Offset(offsetX + pan.x, offsetY + pan.y)
                        } else {
                            Offset.Zero
                        }
                        offsetX = ZoomableImageViewerMath.clampOffset(
                            panned.x,
                            scale,
                            state.viewportSize.width,
                        )
                        offsetY = ZoomableImageViewerMath.clampOffset(
                            panned.y,
                            scale,
                            state.viewportSize.height,
                        )
                        val currentScale = scale
                        val currentOffsetX = offsetX
                        val currentOffsetY = offsetY
                        // Snapshots go to copied vals because the loop keeps reassigning the vars
                        // before this coroutine may run, and snapTo must be called from a
                        // coroutine.
                        scope.launch {
                            state.scale.snapTo(currentScale)
                            state.offsetX.snapTo(currentOffsetX)
                            state.offsetY.snapTo(currentOffsetY)
                        }
                        // Consuming only happens on frames that actually zoomed or panned, so
                        // single-finger moves and taps stay unconsumed for other handlers.
                        event.changes.forEach { it.consume() }
                        gestured = true
                    }
                }
                event = awaitPointerEvent(PointerEventPass.Main)
            }

            // Fingers lifted: ease the image back down to its original size, in place.
            if (gestured) {
                // The three axes animate in separate coroutines so they ease back in parallel;
                // sequential awaits in one coroutine would shrink first and only then recentre.
                scope.launch { state.scale.animateTo(1f) }
                scope.launch { state.offsetX.animateTo(0f) }
                scope.launch { state.offsetY.animateTo(0f) }
            }
        }
    }.graphicsLayer {
        // Reading the Animatable values inside graphicsLayer makes changes redraw the layer
        // without recomposing.
        scaleX = state.scale.value
        scaleY = state.scale.value
        translationX = state.offsetX.value
        translationY = state.offsetY.value
    }

/**
 * Reports a double-tap to [onDoubleTap] while only reading pointer events on the `Main` pass and
 * never consuming them, so other gesture handlers on the same element still see every change.
 * A second finger landing during a tap cancels the detection, so a pinch is never taken for a tap.
 */
fun Modifier.passThroughDoubleTap(onDoubleTap: () -> Unit): Modifier = composed {
    // Reading the lambda through updated state lets the remembered handler call the newest
    // callback without restarting pointer input.
    val latestDoubleTap = rememberUpdatedState(onDoubleTap)
    val gestureHandler = remember(latestDoubleTap) {
        PointerInputEventHandler {
            val touchSlop = viewConfiguration.touchSlop
            val longPressTimeoutMillis = viewConfiguration.longPressTimeoutMillis
            val doubleTapTimeoutMillis = viewConfiguration.doubleTapTimeoutMillis

            awaitEachGesture {
                val firstDown = awaitFirstDown(requireUnconsumed = false)
                val firstAsTap = firstDown.position
                // A null from the timeout means the finger was held past the long-press limit, so
                // the gesture is not a tap.
                val firstTapped = withTimeoutOrNull(longPressTimeoutMillis) {
                    awaitTapPhase(firstDown.id, firstAsTap, touchSlop)
                } ?: return@awaitEachGesture

                // False means the pointer slid past slop, vanished or a second finger landed; the
                // double-tap is abandoned.
                if (!firstTapped) return@awaitEachGesture

                // The second tap must go down within the double-tap timeout of the first lift,
                // otherwise no double-tap is reported.
                val secondDown = withTimeoutOrNull(doubleTapTimeoutMillis) {
                    awaitFirstDown(requireUnconsumed = false)
                } ?: return@awaitEachGesture

                val secondAsTap = secondDown.position
                val secondTapped = withTimeoutOrNull(longPressTimeoutMillis) {
                    awaitTapPhase(secondDown.id, secondAsTap, touchSlop)
                } ?: return@awaitEachGesture

                if (secondTapped) {
                    latestDoubleTap.value()
                }
            }
        }
    }
    pointerInput(Unit, gestureHandler)
}

/**
 * Watches one already-pressed pointer (tracked by [pointerId]) on the `Main` pass only — never
 * consuming — and reports whether it lifts while staying within [slop] of [downPosition].
 * Returns false as soon as it moves too far, goes missing or is released without an up, and bails
 * out immediately if a second finger is pressed, so a would-be two-finger pinch is never mistaken
 * for a tap.
 */
private suspend fun AwaitPointerEventScope.awaitTapPhase(
    pointerId: PointerId,
    downPosition: Offset,
    slop: Float,
): Boolean {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        // Two pressed pointers in any frame end the tap at once, so a pinch start never becomes a
        // tap.
        if (event.changes.count { it.pressed } >= 2) return false
        val change = event.changes.firstOrNull { it.id == pointerId } ?: return false
        if ((change.position - downPosition).getDistance() > slop) return false
        // changedToUp is checked before pressed, so a clean lift returns true while a release
        // without an up returns false.
        if (change.changedToUp()) return true
        if (!change.pressed) return false
    }
}
