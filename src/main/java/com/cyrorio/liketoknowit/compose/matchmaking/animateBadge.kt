/*
 * Plays a badge entrance: each animateTo suspends until it is done, so the fade-in finishes before
 * the size pulses.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateBadge(
  badgeAlpha: Animatable<Float, AnimationVector1D>,
  badgeSize: Animatable<Float, AnimationVector1D>
) {
  // Fade in
  badgeAlpha.animateTo(1f)
  // Pulse once
  badgeSize.animateTo(8f, tween(durationMillis = 50, delayMillis = 0))
  // Settles at 6f, so the whole pulse takes 100 ms.
  badgeSize.animateTo(6f, tween(durationMillis = 50, delayMillis = 0))
}
