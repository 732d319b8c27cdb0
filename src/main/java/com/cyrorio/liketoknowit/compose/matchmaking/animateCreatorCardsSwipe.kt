package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Ends at offset 600, invisible-then-visible; a following slide-in animates from 600 back to 0.
 */
suspend fun animateCreatorCardsSwipe(
    bufferViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>,
    bufferViewCreatorCardsAlpha: Animatable<Float, AnimationVector1D>
) {
  // Slide creator card out
  bufferViewCreatorCardsOffsetX.animateTo(
    -600f,
    animationSpec = tween(
      durationMillis = 1000,
      delayMillis = 200
    )
  )
  // Hide the card, move it to the other side, then show it again
  bufferViewCreatorCardsAlpha.animateTo(0f)
  // Runs while alpha is 0, so the jump across the screen is not seen.
  bufferViewCreatorCardsOffsetX.animateTo(600f)
  bufferViewCreatorCardsAlpha.animateTo(1f)
}
