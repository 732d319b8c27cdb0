package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Resets Prime hero image offset X to 0.
 * 1000ms duration with 800ms delay.
 */
private suspend fun primeViewHeroImageOffsetXReset(
    primeViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>
) {
    // Starting another animation on this Animatable cancels this one, even during the 800ms delay.
    // The offset then stays wherever it was, not at 0.
    primeViewHeroImageOffsetX.animateTo(
        targetValue = 0f,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = 1000,
            delayMillis = 800
        )
    )
}
