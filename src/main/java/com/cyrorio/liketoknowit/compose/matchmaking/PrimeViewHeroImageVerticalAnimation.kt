package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Prime hero image: OFF-SCREEN DOWN (1000ms) → fade 0 → right edge (horizontal) →
 * vertical offset back to 0 → fade 1.
 * What the user sees: hero slides down off-screen, fades, moves to right edge,
 * returns to its vertical rest position and fades back in.
 */
private suspend fun primeViewHeroImageVerticalAnimation(
    primeViewHeroImageOffsetY: Animatable<Float, AnimationVector1D>,
    screenHeight: Float,
    primeViewHeroImageAlpha: Animatable<Float, AnimationVector1D>,
    primeViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
    screenWidth: Float
) {
    // Animate: from current to bottom (screenHeight) - user sees hero slide down off-screen (1000ms)
    primeViewHeroImageOffsetY.animateTo(
        targetValue = screenHeight,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = 1000,
            delayMillis = 200
        )
    )
    // Animate: fade to invisible (alpha 0)
    primeViewHeroImageAlpha.animateTo(
        targetValue = 0f
    )
    // Move hero to right edge (still invisible)
    primeViewHeroImageOffsetX.animateTo(
        targetValue = screenWidth
    )
    // Move hero back to vertical offset 0
    primeViewHeroImageOffsetY.animateTo(
        targetValue = 0f
    )
    // Fade back in (alpha 1)
    primeViewHeroImageAlpha.animateTo(
        targetValue = 1f
    )
}
