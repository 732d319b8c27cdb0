package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Runs five steps one after another, since each animateTo suspends until its target is reached or
 * the coroutine is cancelled. Only the first step uses the tween; the rest use the default spec.
 */
suspend fun bufferViewHeroImageAnimation(
    bufferViewHeroImageOffsetY: Animatable<Float, AnimationVector1D>,
    screenHeight: Float,
    bufferViewHeroImageAlpha: Animatable<Float, AnimationVector1D>,
    bufferViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
    screenWidth: Float
) {
    // Animate the offsetY to slide the image down beyond the screen height
    bufferViewHeroImageOffsetY.animateTo(
        targetValue = screenHeight,
        animationSpec = tween(delayMillis = 200, durationMillis = 1000)
    )

    // Simulating flip by changing alpha from 1 to 0 to 1 (reverse the animation)
    bufferViewHeroImageAlpha.animateTo(
        targetValue = 0f
    )

    // While alpha is 0, the image moves right by one screen width, so the jump is not visible.
    bufferViewHeroImageOffsetX.animateTo(
        targetValue = screenWidth
    )

    // The image is returned to vertical offset 0 while still invisible, so it fades back in at the
    // top and to the right.
    bufferViewHeroImageOffsetY.animateTo(
        targetValue = 0f
    )

    bufferViewHeroImageAlpha.animateTo(
        targetValue = 1f
    )
}
