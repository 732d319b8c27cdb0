/*
 * Suspends the caller while the cards' horizontal offset animates back to 0, starting after a 400
 * ms delay and lasting 1000 ms.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun primeViewCreatorCardsReturn(primeViewCreatorCardsOffsetX: Animatable<Float, AnimationVector1D>) {
    primeViewCreatorCardsOffsetX.animateTo(
        targetValue = 0f,
        animationSpec = tween(delayMillis = 400, durationMillis = 1000)
    )
}
