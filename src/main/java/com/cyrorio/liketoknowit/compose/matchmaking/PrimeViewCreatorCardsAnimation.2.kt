package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Animates Creator Cards offset X to 0 over 1000ms after a 1000ms delay.
 */
private suspend fun primeViewCreatorCardsAnimation(
    primeViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>
) {
    // Suspends until the tween ends, so the call returns about 2000ms after it starts. Any step
    // that follows waits for both the delay and the slide.
    primeViewCreatorCardsOffsetX.animateTo(
        targetValue = 0f,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = 1000,
            delayMillis = 1000
        )
    )
}
