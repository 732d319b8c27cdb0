/*
 * Suspends the calling coroutine during a 300 millisecond tween that brings the passed Animatable
 * from its current value to 0.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun profileImageOffsetYAnimationJob(profileImageOffsetY: Animatable<Float, AnimationVector1D>) {
    profileImageOffsetY.animateTo(
        targetValue = 0f,
        animationSpec = tween(300)
    )
}
