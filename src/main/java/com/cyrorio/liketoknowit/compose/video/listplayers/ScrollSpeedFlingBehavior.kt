/*
 * Implements a Compose fling that caps the starting velocity and then drives scrolling from a
 * decay animation. The fling stops early once the scrollable stops taking the movement it is
 * given.
 */
package com.cyrorio.liketoknowit.compose.video.listplayers

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Custom fling behavior that clamps the initial fling velocity to a max velocity threshold.
 */
class ScrollSpeedFlingBehavior(
  private val flingDecay: DecayAnimationSpec<Float>,
  private val maxVelocity: Float = 15000f,
) : FlingBehavior {
  override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
    // Clamps to plus or minus maxVelocity and keeps the sign: with the default 15000, 20000
    // becomes 15000 and -20000 becomes -15000.
    val velocity =
      if (initialVelocity > 0f) {
        min(initialVelocity, maxVelocity)
      } else {
        max(initialVelocity, -maxVelocity)
      }
    var lastValue = 0f
    var changeableVelocity = velocity
    // At 1 or less in either direction no animation runs, and the clamped velocity is returned
    // unchanged.
    if (abs(velocity) > 1f) {
      AnimationState(initialValue = 0f, initialVelocity = velocity).animateDecay(flingDecay) {
        val delta = value - lastValue
        val consumed = scrollBy(delta)
        lastValue = value
        changeableVelocity = this.velocity
        // If scrollBy took noticeably less than it was asked, the content could not move further,
        // so the decay stops.
        if (abs(delta - consumed) > 0.5f) {
          cancelAnimation()
        }
      }
    }
    // Returns the velocity left when the decay ended, as FlingBehavior expects of the unconsumed
    // part.
    return changeableVelocity
  }
}
