/*
 * Moves the creator cards' horizontal offset back to 0f and suspends the caller until the slide
 * ends, 1400 ms later (400 ms delay plus a 1000 ms tween).
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun slideCreatorCardsIn(bufferViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>) {
  // Slide creator cards back to their resting position
  bufferViewCreatorCardsOffsetX.animateTo(
    0f,
    animationSpec = tween(
      durationMillis = 1000,
      delayMillis = 400
    )
  )
}
