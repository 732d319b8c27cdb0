/*
 * Provides two remembered fling behaviors for scrollables. Both use ScrollSpeedFlingBehavior and
 * differ only in their decay curve and velocity cap.
 */
@file:JvmName("ScrollSpeedFlingBehaviorKt")

package com.cyrorio.liketoknowit.compose.video.listplayers

import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun maxScrollFlingBehavior(): FlingBehavior {
    val flingDecay = rememberSplineBasedDecay<Float>()
    // Keyed on the decay spec, so the behavior is rebuilt only when the density-aware spline decay
    // changes.
    return remember(flingDecay) {
        ScrollSpeedFlingBehavior(flingDecay)
    }
}

@Composable
fun iosStyleFlingBehavior(): FlingBehavior {
    // Friction slightly above the default makes it decelerate a bit faster
    val flingDecay =
        remember {
            androidx.compose.animation.core
                .exponentialDecay<Float>(frictionMultiplier = 1.1f)
        }
    return remember(flingDecay) {
        // Caps at 14000, below the class default of 15000.
        ScrollSpeedFlingBehavior(flingDecay, maxVelocity = 14000f)
    }
}
