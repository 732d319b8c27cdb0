/*
 * Pure functions with no state, used by the viewer on every gesture event.
 */
package com.cyrorio.liketoknowit.compose.zoomableviewer

/**
 * Scale and pan limits of a zoomed image: the scale stays between [MIN_SCALE] and [MAX_SCALE],
 * and a pan never moves an edge of the scaled image inside the viewport.
 */
object ZoomableImageViewerMath {
    const val MIN_SCALE = 1f
    const val MAX_SCALE = 3f

    /**
     * For example, 0.5 becomes 1 and 4 becomes 3.
     */
    fun coerceScale(scale: Float): Float = scale.coerceIn(MIN_SCALE, MAX_SCALE)

    /**
     * The image is scaled about its centre, so it overhangs the viewport by
     * (scale - 1) * viewportSize / 2 on each side; the offset may move at most that far.
     */
    fun clampOffset(offset: Float, scale: Float, viewportSize: Int): Float {
        // At scale 1 the limit is 0, so the offset returns to 0. coerceAtLeast keeps the range
        // valid if a scale below 1 is passed.
        val maxOffset = ((scale - 1f) * viewportSize / 2f).coerceAtLeast(0f)
        return offset.coerceIn(-maxOffset, maxOffset)
    }
}
