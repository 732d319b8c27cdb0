/*
 * Suspends while the passed Animatable tweens from wherever it currently sits back to 0 over 300
 * milliseconds, then returns.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun profileImageOffsetXAnimationJob(profileImageOffsetX: Animatable<Float, AnimationVector1D>) {
    profileImageOffsetX.animateTo(
        targetValue = 0f,
        animationSpec = tween(300)
    )
}
