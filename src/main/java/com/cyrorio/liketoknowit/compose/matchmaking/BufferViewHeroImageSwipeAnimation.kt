package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Leaves the image at x 600 with alpha 1, so a later settle slides it in from the right. Offsets
 * are fixed values, not screen-relative.
 */
suspend fun bufferViewHeroImageSwipeAnimation(
    bufferViewHeroImageOffsetX: Animatable<Float, AnimationVector1D>,
    bufferViewHeroImageAlpha: Animatable<Float, AnimationVector1D>,
) {

    //swipe off screen
    bufferViewHeroImageOffsetX.animateTo(
        targetValue = -600f,
        animationSpec = tween(
            durationMillis = 1000,
            delayMillis = 0
        )
    )

    // Fading out before the jump from -600 to 600 keeps the move across the screen from being
    // seen.
    bufferViewHeroImageAlpha.animateTo(
        targetValue = 0f,
    )

    //move to other side of the screen
    bufferViewHeroImageOffsetX.animateTo(targetValue = 600f)

    //make visible again on the other side of the screen
    bufferViewHeroImageAlpha.animateTo(targetValue = 1f)
}
