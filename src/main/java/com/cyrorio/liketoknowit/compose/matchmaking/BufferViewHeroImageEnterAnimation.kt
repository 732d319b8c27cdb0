/*
 * Slides a horizontal offset to 0f over 1000 ms after a 200 ms delay, suspending the caller until
 * the slide ends.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * The start offset comes from the caller; starting at 600f, the image reaches 0f 1200 ms after the
 * call.
 */
suspend fun bufferViewHeroImageEnterAnimation(
    bufferViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
) {
    //slide horizontally into the center
    bufferViewHeroImageOffsetX.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 1000,
            delayMillis = 200
        )
    )
}
