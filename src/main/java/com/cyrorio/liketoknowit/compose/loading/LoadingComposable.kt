/*
 * Draws a Lottie animation from an asset as a loading indicator, and the caller toggles playback
 * through a shared state.
 */
package com.cyrorio.liketoknowit.compose.loading

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun LoadingComposable(
    play: MutableState<Boolean> = mutableStateOf(true),
    background: Color = Color.Transparent,
    asset: String = "lottie_loader.json"
) {
    val loaderComposition = rememberLottieComposition(spec = LottieCompositionSpec.Asset(asset))
    // Reading play.value here makes this composable recompose whenever the caller changes that
    // state, pausing or resuming the animation; the background is painted behind it and defaults
    // to transparent.
    LottieAnimation(
        composition = loaderComposition.value,
        modifier = Modifier.background(background).UiTracking("ldr_loader_animation"),
        isPlaying = play.value
    )
}
