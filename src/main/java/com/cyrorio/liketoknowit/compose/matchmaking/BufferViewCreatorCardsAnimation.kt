package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Runs the steps one after another, since each animateTo suspends until it finishes. The cards end
 * back at y 0 but x stays at screenWidth, so the caller must reset X. Steps without a tween use
 * the default spring.
 */
suspend fun bufferViewCreatorCardsAnimation(
    bufferViewCreatorCardsOffsetY: Animatable<Float, AnimationVector1D>,
    screenHeight: Float,
    bufferViewCreatorCardsAlpha: Animatable<Float, AnimationVector1D>,
    bufferViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>,
    screenWidth: Float,
) {
    //slide down off the bottom of the screen
    bufferViewCreatorCardsOffsetY.animateTo(
        targetValue = screenHeight,
        animationSpec = tween(
            durationMillis = 1000,
            delayMillis = 0
        )
    )

    //make invisible before moving to top of screen
    bufferViewCreatorCardsAlpha.animateTo(targetValue = 0f)

    //move to the right edge of the screen
    bufferViewCreatorCardsOffsetX.animateTo(targetValue = screenWidth)

    //move back to the top while invisible
    bufferViewCreatorCardsOffsetY.animateTo(targetValue = 0f)

    //make visible again
    bufferViewCreatorCardsAlpha.animateTo(targetValue = 1f)
}
