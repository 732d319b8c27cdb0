/*
 * Does the same slide back to offset 0f as slideCreatorCardsIn but with a 1000 ms delay, so the
 * caller stays suspended for 2000 ms in total.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun slideCreatorCardsInAfterDelay(
    bufferViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>
) {
  // Slide creator cards back to their resting position
  bufferViewCreatorCardsOffsetX.animateTo(
    0f,
    animationSpec = tween(
      durationMillis = 1000,
      delayMillis = 1000
    )
  )
}
