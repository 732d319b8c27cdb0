/*
 * Runs a sequential card slide, since each animateTo suspends until it finishes: the cards move
 * left by a screen width, fade out, move to the right edge and then fade back in.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun primeViewCreatorCardsSlide(
    primeViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>,
    screenWidth: Float,
    primeViewCreatorCardsAlpha: Animatable<Float, AnimationVector1D>
) {
    primeViewCreatorCardsOffsetX.animateTo(
        targetValue = -screenWidth, // Slide to the left
        animationSpec = tween(delayMillis = 200, durationMillis = 1000)
    )

    // Simulating flip by changing alpha from 1 to 0 to 1 (reverse the animation)
    primeViewCreatorCardsAlpha.animateTo(
        targetValue = 0f
    )

    // Runs while alpha is 0, so the move from -screenWidth to screenWidth happens hidden, using
    // the default spec.
    primeViewCreatorCardsOffsetX.animateTo(
        targetValue = screenWidth
    )

    primeViewCreatorCardsAlpha.animateTo(
        targetValue = 1f
    )
}
