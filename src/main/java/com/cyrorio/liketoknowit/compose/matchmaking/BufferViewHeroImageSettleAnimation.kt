/*
 * Slides a horizontal offset to 0f over 1000 ms after an 800 ms delay, suspending the caller until
 * the slide ends.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Starting at -600f, the image holds for 800 ms and reaches 0f 1800 ms after the call.
 */
suspend fun bufferViewHeroImageSettleAnimation(
    bufferViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
) {
    //slide to picture in center of screen
    bufferViewHeroImageOffsetX.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 1000,
            delayMillis = 800,
        )
    )
}
