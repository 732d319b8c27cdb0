package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * The same steps as the hero image animation, but the first tween has no delay. The steps run in
 * order, and only the first uses the 1000 ms tween.
 */
suspend fun primeViewCreatorCardsAnimation(
    primeViewCreatorCardsOffsetY: Animatable<Float, AnimationVector1D>,
    screenHeight: Float,
    primeViewCreatorCardsAlpha: Animatable<Float, AnimationVector1D>,
    primeViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>,
    screenWidth: Float
) {
    // Animate the offsetY to slide the cards down beyond the screen height
    primeViewCreatorCardsOffsetY.animateTo(
        targetValue = screenHeight,
        animationSpec = tween(durationMillis = 1000)
    )

    // Simulating flip by changing alpha from 1 to 0 to 1 (reverse the animation)
    primeViewCreatorCardsAlpha.animateTo(
        targetValue = 0f
    )

    // While the cards are invisible, they move right by one screen width.
    primeViewCreatorCardsOffsetX.animateTo(
        targetValue = screenWidth
    )

    // The cards are reset vertically before the fade-in, so they come back to view at offset
    // (screenWidth, 0).
    primeViewCreatorCardsOffsetY.animateTo(
        targetValue = 0f
    )

    primeViewCreatorCardsAlpha.animateTo(
        targetValue = 1f
    )
}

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
