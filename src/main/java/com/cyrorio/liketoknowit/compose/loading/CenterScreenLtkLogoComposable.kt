/*
 * Shows a centered loading logo: a Lottie animation read from an asset, optionally followed by the
 * logo text image. The composition is loaded per asset and a separate progress state animates it.
 * Both feed a LottieAnimation inside a BoxWithConstraints, which sizes everything from the
 * available width. The caller decides whether the animation loops or stays still, and can replace
 * the outer modifier entirely.
 */
package com.cyrorio.liketoknowit.compose.loading

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * If a custom modifier lambda is passed, backgroundColor is used only when that lambda reads it;
 * the default lambda fills the parent and paints that color.
 */
@Composable
fun CenterScreenLtkLogoComposable(
    animate: Boolean,
    backgroundColor: Color = Color.White,
    asset: String = "lottie_loader.json",
    showLtkImage: Boolean = true,
    speed: Float = 1f,
    modifier: (Modifier) -> Modifier = {
        it.fillMaxSize().background(backgroundColor)
    }
) {
    val animationComposition = rememberLottieComposition(spec = LottieCompositionSpec.Asset(asset))
    // With animate true the animation loops forever; with false it has one iteration but isPlaying
    // is also false, so progress stays where it is. Because restartOnPlay is false, switching back
    // to true continues from the current progress instead of jumping to the start.
    val progressState = animateLottieCompositionAsState(
        composition = animationComposition.value,
        iterations = if (animate) { LottieConstants.IterateForever } else { 1 },
        isPlaying = animate,
        speed = speed,
        restartOnPlay = false
    )

    BoxWithConstraints(modifier = modifier(Modifier), contentAlignment = Alignment.Center) {
        // Both children are sized from the width: for example, 400dp gives a 100dp square
        // animation and a 125dp wide text image.
        val logoSize = maxWidth / 4
        // The column wraps its children, so its width is that of the wider child. With the text
        // shown, the animation is centered within the text's width while the text itself sits at
        // the start edge.
        Column(
            modifier = Modifier
                .wrapContentSize()
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The composition value is null until the asset is parsed, and progress comes from
            // progressState rather than from the animation's own clock.
            LottieAnimation(
                composition = animationComposition.value,
                progress = progressState.value,
                modifier = Modifier.size(logoSize).align(Alignment.CenterHorizontally)
            )

            if (showLtkImage) {
                // The offset moves where the text is drawn 20dp lower without adding to the
                // column's measured height.
                Image(
                    painter = painterResource(id = R.drawable.ltk_logo_text),
                    contentDescription = "img_center_screen_ltk_logo",
                    modifier = Modifier.UiTracking("img_center_screen_ltk_logo").width(logoSize * 1.25f).wrapContentHeight().offset(y = 20.dp)
                )
            }
        }
    }
}

@Composable
@Preview
fun CenterScreenLtkLogoComposablePreview() {
    // Renders the looping state with all other defaults.
    CenterScreenLtkLogoComposable(animate = true)
}
