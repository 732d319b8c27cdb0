package com.cyrorio.liketoknowit.compose.gestures

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.unit.IntSize

/**
 * Zoom and pan transform state for a hero image.
 *
 * [scale], [offsetX] and [offsetY] are held as [Animatable] values so they can be animated as well as snapped.
 */
class HeroZoomState(
    val scale: Animatable<Float, AnimationVector1D>,
    val offsetX: Animatable<Float, AnimationVector1D>,
    val offsetY: Animatable<Float, AnimationVector1D>,
) {
    /** Size of the viewport the image is shown in; only set from within the module. */
    var viewportSize: IntSize = IntSize.Zero
        /**
         * Starts at IntSize.Zero, so code reading it must cope with a zero-sized viewport until it
         * is set.
         */
        internal set
}
