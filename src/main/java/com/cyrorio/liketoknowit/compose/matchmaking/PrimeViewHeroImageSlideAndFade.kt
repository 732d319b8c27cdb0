package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Slides Prime hero image fully off-screen left, fades to 0, moves it to the right edge,
 * then fades back to 1.
 * What the user sees: slide left off-screen → fade (invisible) → move to right edge →
 * fade back in.
 */
private suspend fun primeViewHeroImageSlideAndFade(
    primeViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
    screenWidth: Float,
    primeViewHeroImageAlpha: Animatable<Float, AnimationVector1D>
) {
    // 1. Slide hero image fully off-screen to the left (duration 1000ms)
    primeViewHeroImageOffsetX.animateTo(
        targetValue = -screenWidth,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = 1000,
            delayMillis = 0
        )
    )
    // 2. Fade fully out while off-screen (alpha → 0)
    primeViewHeroImageAlpha.animateTo(
        targetValue = 0f
    )
    // 3. Move hero image to right edge (still invisible), ready to fade in
    primeViewHeroImageOffsetX.animateTo(
        targetValue = screenWidth
    )
    // 4. Fade back in (alpha → 1)
    primeViewHeroImageAlpha.animateTo(
        targetValue = 1f
    )
}
