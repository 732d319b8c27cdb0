@file:JvmName("AnimationUtilsKt")

package com.cyrorio.liketoknowit.compose.fullscreenvideo

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.abs
import kotlin.math.min

const val MAX_ROTATION_ANGLE =  45.0f

/**
 * The 90f cap never applies: the eased value stays at or below 1 while the offset is within one
 * page, so rotation stays within plus or minus 45 degrees.
 */
fun Modifier.applyCubeRotationEffect(page: Int, pagerState: PagerState): Modifier = this.graphicsLayer {
    // Get the offset of this page relative to the current page
    val pageOffset = pagerState.getPageOffset(page)
    // Define rotation direction based on the offset
    val isRotatingRight = pageOffset < 0f
    // Calculate rotation angle
    rotationY = min(                                                  //limit the rotation angle to 90 degrees
        FastOutLinearInEasing.transform(abs(pageOffset)) *            // Ease the rotation angle with FastOutLinearInEasing
                (if (isRotatingRight) MAX_ROTATION_ANGLE else -MAX_ROTATION_ANGLE),   // Set rotation direction based on isRotatingRight
        90f
    )
    // Set the transform origin for the rotation effect
    transformOrigin = TransformOrigin(
        if(isRotatingRight) 0f else 1f,
        .5f
    )
}

// Extension function to get the page offset
fun PagerState.getPageOffset(page: Int): Float {
    // Positive when this page is left of the current page. Example: currentPage 3, fraction 0.25,
    // page 2 gives 1.25.
    return (this.currentPage - page) + this.currentPageOffsetFraction
}

/**
 * screenWidthInPx is compared to the tap offset, which is local to this element, so the split is
 * only at mid-screen when the element spans the full width.
 */
fun Modifier.handleTapBasedOnScreenDivision(
    screenWidthInPx: Float,
    onLeftTap: () -> Unit,
    onRightTap: () -> Unit
): Modifier = this.pointerInput(Unit) {
    detectTapGestures { offset ->
        if (offset.x < screenWidthInPx / 2) {
            onLeftTap()
        } else {
            onRightTap()
        }
    }
}
/**
 * Zones come from the measured size at tap time, so they follow layout changes. Example: width 900
 * gives left below 300, center below 600, right otherwise.
 */
fun Modifier.handleTapByHorizontalZones(
    onLeftTap: () -> Unit,
    onCenterTap: () -> Unit,     // Lambda function to handle the center portion tap
    onRightTap: () -> Unit
): Modifier = this.pointerInput(Unit) {
    detectTapGestures { offset ->
        val width = size.width
        when {
            offset.x < width / 3f -> onLeftTap.invoke()   // Left portion tap
            offset.x < (width / 3f) * 2 -> onCenterTap.invoke()  // Center portion tap
            else -> onRightTap.invoke()  // Right portion tap
        }
    }
}
