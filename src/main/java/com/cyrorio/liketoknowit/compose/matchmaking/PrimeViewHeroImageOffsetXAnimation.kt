package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Animates Prime hero image offset X to fully on screen (0f)
 * over 1000 ms after a 200ms delay.
 */
private suspend fun primeViewHeroImageOffsetXAnimation(
    primeViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>
) {
    // The 200ms delay is spent inside animateTo, so the suspend covers it. The whole call takes
    // about 1200ms, and a caller awaiting it finishes then.
    primeViewHeroImageOffsetX.animateTo(
        targetValue = 0f,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = 1000,
            delayMillis = 200
        )
    )
}
