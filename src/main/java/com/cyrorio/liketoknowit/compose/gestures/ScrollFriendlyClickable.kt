/*
 * Provides a click modifier that either delegates to Compose's standard clickable modifiers or,
 * when LocalDisableLongPressForReliableTaps is true, uses two hand-written pointer-input variants.
 * Each custom variant keeps one remembered MutableInteractionSource that feeds both the indication
 * and its own Press, Release and Cancel emissions. Each also publishes click (and long-click)
 * accessibility actions through semantics. A gesture runs from first down until the pointer drifts
 * past the touch slop, lifts, stops being pressed or disappears, and only a lift within the slop
 * counts as a click. The combined variant adds a timed first phase whose timeout turns the gesture
 * into a long-press.
 */
package com.cyrorio.liketoknowit.compose.gestures

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

/**
 * When true, [scrollFriendlyClickable] uses its own fling-tolerant gesture handling instead of
 * Compose's [clickable] and [combinedClickable], so fast fling scrolls don't trigger clicks.
 */
val LocalDisableLongPressForReliableTaps = compositionLocalOf { false }

/**
 * Drop-in replacement for Compose's [clickable] and [combinedClickable] modifiers.
 *
 * The purpose of this [Modifier] is to prevent unintended clicks while scrolling.
 * This allows you to add a [clickable] within a scrolling container.
 *
 * By default this delegates to Compose's [clickable] or [combinedClickable]. When
 * `LocalDisableLongPressForReliableTaps` is provided as true, it uses its own gesture logic
 * that cancels the press once the pointer drifts past the touch slop.
 */
fun Modifier.scrollFriendlyClickable(
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    onClickLabel: String? = null,
    onLongClickLabel: String? = null,
    role: Role? = null,
    enabled: Boolean = true,
): Modifier = this.then(
    Modifier.composed(
        inspectorInfo = debugInspectorInfo {
            name = "scrollFriendlyClickable"
            properties["onClick"] = onClick
            properties["onLongClick"] = onLongClick
            properties["enabled"] = enabled
        },
    ) {
        // Read inside composed so each use site resolves the local at its own point in the
        // composition tree.
        val avoidLongPress = LocalDisableLongPressForReliableTaps.current

        // The flag is checked before onLongClick, so it alone decides custom versus stock
        // handling; for example, flag true with onLongClick null picks flingTolerantClickable, and
        // flag false with onLongClick set picks combinedClickable.
        when {
            avoidLongPress && onLongClick != null -> Modifier.flingTolerantCombinedClickable(
                enabled = enabled,
                onClickLabel = onClickLabel,
                onLongClickLabel = onLongClickLabel,
                role = role,
                onClick = onClick,
                onLongClick = onLongClick,
            )
            // onLongClickLabel is not passed here because this branch is only reached when
            // onLongClick is null.
            avoidLongPress -> Modifier.flingTolerantClickable(
                enabled = enabled,
                onClickLabel = onClickLabel,
                role = role,
                onClick = onClick,
            )
            onLongClick == null -> Modifier.clickable(
                enabled = enabled,
                onClickLabel = onClickLabel,
                role = role,
                onClick = onClick,
            )
            else -> Modifier.combinedClickable(
                enabled = enabled,
                onClickLabel = onClickLabel,
                role = role,
                onLongClickLabel = onLongClickLabel,
                onLongClick = onLongClick,
                onClick = onClick,
            )
        }
    },
)

/**
 * [Modifier.clickable] that only fires on touch-up when the pointer stayed within the touch slop.
 * Drifting past the slop (as scrolling does) cancels the press, so rapid scrolls don't
 * accidentally trigger clicks.
 */
@Composable
private fun Modifier.flingTolerantClickable(
    enabled: Boolean,
    onClickLabel: String?,
    role: Role?,
    onClick: () -> Unit,
): Modifier {
    // Remembered so every Press and its matching Release or Cancel go to the same source the
    // indication observes, across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val indication = LocalIndication.current
    // The pointerInput coroutine is keyed only on enabled, so reading the lambda through this
    // state lets it call the latest onClick without restarting gesture detection.
    val onClickState = rememberUpdatedState(onClick)

    return this
        .semantics(mergeDescendants = true) {
            if (role != null) this.role = role
            // When disabled no click action is exposed, though the role is still set.
            if (enabled) {
                if (onClickLabel != null) {
                    onClick(label = onClickLabel, action = { onClickState.value(); true })
                } else {
                    onClick(action = { onClickState.value(); true })
                }
            }
        }
        .indication(interactionSource, indication)
        .pointerInput(enabled) {
            // Keying pointerInput on enabled restarts this block whenever it flips; a disabled
            // instance returns at once and handles no gestures.
            if (!enabled) return@pointerInput
            awaitEachGesture {
                // requireUnconsumed = false lets the press start even if another handler has
                // already consumed the down event.
                val down = awaitFirstDown(requireUnconsumed = false)
                val press = PressInteraction.Press(down.position)
                interactionSource.tryEmit(press)

                val touchSlop = viewConfiguration.touchSlop
                var released = false
                try {
                    while (true) {
                        // The loop never consumes changes, so an enclosing scroll container still
                        // receives the same movement and can scroll.
                        val event = awaitPointerEvent(PointerEventPass.Main)
                        // If the tracked pointer is no longer in the event, the gesture ends as a
                        // cancel.
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        // Drift is measured from the down position, not the previous event, so
                        // slow cumulative movement also cancels: with a slop of 8 px, two 5 px
                        // moves give a drift of 10 and end the press.
                        val drift = (change.position - down.position).getDistance()
                        if (drift > touchSlop) break
                        // The up check comes after the drift check, so lifting beyond the slop
                        // still cancels.
                        if (change.changedToUp()) {
                            released = true
                            break
                        }
                        // Catches a release that changedToUp does not report, such as one already
                        // consumed elsewhere, and treats it as a cancel.
                        if (!change.pressed) break
                    }
                } finally {
                    // Running in finally guarantees each Press is closed by Release or Cancel even
                    // if the coroutine is cancelled, so the indication is never left pressed.
                    if (released) {
                        interactionSource.tryEmit(PressInteraction.Release(press))
                    } else {
                        interactionSource.tryEmit(PressInteraction.Cancel(press))
                    }
                }
                // The click runs after the Release has been emitted and only for a lift within the
                // slop.
                if (released) onClickState.value()
            }
        }
}

/**
 * [Modifier.combinedClickable] that only fires on touch-up when the pointer stayed within the
 * touch slop, so rapid scrolls don't accidentally trigger clicks.
 *
 * A long-press fires once the long-press timeout elapses; the click is then suppressed.
 */
@Composable
private fun Modifier.flingTolerantCombinedClickable(
    enabled: Boolean,
    onClickLabel: String?,
    onLongClickLabel: String?,
    role: Role?,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
): Modifier {
    val interactionSource = remember { MutableInteractionSource() }
    val indication = LocalIndication.current
    val onClickState = rememberUpdatedState(onClick)
    val onLongClickState = rememberUpdatedState(onLongClick)

    return this
        .semantics(mergeDescendants = true) {
            if (role != null) this.role = role
            if (enabled) {
                if (onClickLabel != null) {
                    onClick(label = onClickLabel, action = { onClickState.value(); true })
                } else {
                    onClick(action = { onClickState.value(); true })
                }
                if (onLongClickLabel != null) {
                    onLongClick(label = onLongClickLabel, action = { onLongClickState.value(); true })
                } else {
                    onLongClick(action = { onLongClickState.value(); true })
                }
            }
        }
        .indication(interactionSource, indication)
        .pointerInput(enabled) {
            if (!enabled) return@pointerInput
            // Timeout and slop are read once when the pointerInput block starts, not per gesture.
            val longPressTimeoutMs = viewConfiguration.longPressTimeoutMillis
            val slop = viewConfiguration.touchSlop
            awaitEachGesture {
                val down = awaitFirstDown(requireUnconsumed = false)
                val downPosition = down.position
                val press = PressInteraction.Press(downPosition)
                interactionSource.tryEmit(press)

                var firedUp = false
                // Set only when the first-phase loop ends by itself; it stays false after a
                // timeout, which is what makes the drain loop below run.
                var loopTerminated = false

                // Returns true once the gesture is over: pointer gone, drifted past slop, lifted or no longer pressed.
                fun handlePointerEvent(event: PointerEvent): Boolean {
                    val change = event.changes.firstOrNull { it.id == down.id } ?: return true
                    val drift = (change.position - downPosition).getDistance()
                    if (drift > slop) return true
                    if (change.changedToUp()) {
                        firedUp = true
                        return true
                    }
                    return !change.pressed
                }

                var didLongPress = false
                try {
                    // Yields true if the gesture ends before the timeout and null if the timeout
                    // fires first; with a 500 ms timeout, a lift at 200 ms gives true and a click,
                    // while holding for 600 ms gives null and a long-press.
                    val phase1Resolved = withTimeoutOrNull(longPressTimeoutMs) {
                        while (true) {
                            val event = awaitPointerEvent(PointerEventPass.Main)
                            if (handlePointerEvent(event)) break
                        }
                        loopTerminated = true
                        true
                    }
                    if (phase1Resolved == null) {
                        // Timeout fired: long-press.
                        onLongClickState.value()
                        didLongPress = true
                        // Swallow rest of gesture.
                        while (!loopTerminated) {
                            val event = awaitPointerEvent(PointerEventPass.Main)
                            if (handlePointerEvent(event)) loopTerminated = true
                        }
                    }
                } finally {
                    // After a long-press, a later lift still sets firedUp and emits Release, while
                    // drifting past the slop emits Cancel.
                    if (firedUp) {
                        interactionSource.tryEmit(PressInteraction.Release(press))
                    } else {
                        interactionSource.tryEmit(PressInteraction.Cancel(press))
                    }
                }
                // didLongPress blocks the click when the finger lifts after a long-press has
                // already fired.
                if (firedUp && !didLongPress) onClickState.value()
            }
        }
}
