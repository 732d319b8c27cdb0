/*
 * SwipeBox ties one SwipeableState to a Box. The swipeable modifier drags the state's offset
 * between anchors built from endContentWidth, the end content sits underneath at the box's end,
 * and the main content is drawn on top, shifted by that same offset. Progress and the open flag
 * are derived from the state on each recomposition and handed to both slots along with the state
 * itself, so callers can close or animate the box through it.
 */
package com.elvaza.compose.swipebox

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** The way a [SwipeBox] can be swiped open. */
enum class SwipeDirection {
    /** A leftward swipe (in left-to-right layouts) slides the content away and shows the end content. */
    EndToStart,
}

/**
 * A row whose content slides sideways over the actions behind it. The swipeable state is 0 while
 * closed and 1 while open; a swipe past 30% of [endContentWidth] settles open, a shorter one
 * settles closed.
 *
 * [endContent] gets the state and whether the box is open; [content] gets the state, how far it
 * is open (0..1) and whether it is open.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SwipeBox(
    modifier: Modifier = Modifier,
    swipeDirection: SwipeDirection = SwipeDirection.EndToStart,
    endContentWidth: Dp = 0.dp,
    endContent: (@Composable RowScope.(swipeableState: SwipeableState<Int>, isOpen: Boolean) -> Unit)? = null,
    content: @Composable BoxScope.(swipeableState: SwipeableState<Int>, swipeProgress: Float, isOpen: Boolean) -> Unit,
) {
    // Starts closed, at anchor value 0.
    val state = rememberSwipeableState(0)
    val endWidthPx = with(LocalDensity.current) { endContentWidth.toPx() }
    // Offset 0 means closed and minus the end width means open, so opening slides the content
    // toward the start; with zero width only the closed anchor exists and the box cannot open.
    val anchors = when (swipeDirection) {
        SwipeDirection.EndToStart -> if (endWidthPx > 0f) mapOf(0f to 0, -endWidthPx to 1) else mapOf(0f to 0)
    }
    // currentValue is the last settled anchor, so during a drag this keeps the value from before
    // the drag.
    val isOpen = state.currentValue == 1
    // For example, an end width of 200 px and an offset of -50 give 0.25; the result is clamped to
    // 0..1, and it is 0 when the width is zero.
    val progress = if (endWidthPx > 0f) (-state.offset.value / endWidthPx).coerceIn(0f, 1f) else 0f

    Box(
        modifier = modifier.swipeable(
            state = state,
            anchors = anchors,
            orientation = Orientation.Horizontal,
            thresholds = { _, _ -> FractionalThreshold(0.3f) },
        )
    ) {
        // The outer row fills the box and pushes the end content to its end edge at exactly
        // endContentWidth, so the open offset uncovers it completely.
        if (endContent != null) {
            Row(modifier = Modifier.matchParentSize(), horizontalArrangement = Arrangement.End) {
                Row(modifier = Modifier.width(endContentWidth).fillMaxHeight()) {
                    endContent(state, isOpen)
                }
            }
        }
        // The content is shifted by the same offset, rounded to whole pixels.
        Box(modifier = Modifier.offset { IntOffset(state.offset.value.roundToInt(), 0) }) {
            content(state, progress, isOpen)
        }
    }
}
