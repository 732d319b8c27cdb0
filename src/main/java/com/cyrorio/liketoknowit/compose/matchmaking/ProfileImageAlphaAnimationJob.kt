/*
 * Suspends while the passed Animatable tweens from its current value to 0 over 300 milliseconds,
 * then resumes the caller.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun profileImageAlphaAnimationJob(profileImageSize: Animatable<Float, AnimationVector1D>) {
    profileImageSize.animateTo(
        targetValue = 0f,
        animationSpec = tween(300)
    )
}
