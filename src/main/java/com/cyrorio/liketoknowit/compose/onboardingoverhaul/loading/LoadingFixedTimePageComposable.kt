/*
 * Renders a full-screen white loading page with a looping Lottie loader and a centered italic
 * message, and after an optional wait moves the caller's page state on. The caller owns pageState;
 * this composable only writes it, once, from a coroutine started on first composition. The
 * loader's size follows the available width, so it scales with the screen.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.loading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.italicFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import kotlinx.coroutines.launch

/**
 * delay is in milliseconds; zero or a negative value writes the page at once. pageState is shared
 * with the caller, which reads it to choose the page to show.
 */
@Composable
fun LoadingFixedTimePageComposable(
    delay: Long = 0,
    pageState: MutableState<Int>
) {
    // Loads the animation from the app's assets; until loading finishes the composition is null
    // and LottieAnimation draws nothing.
    val tickLoaderComposition by rememberLottieComposition(
        spec = LottieCompositionSpec.Asset("lottie_loader.json")
    )
    // IterateForever makes progress cycle from 0 to 1 again and again for as long as this page
    // stays composed.
    val progress by animateLottieCompositionAsState(
        tickLoaderComposition,
        isPlaying = true,
        restartOnPlay = false,
        iterations = LottieConstants.IterateForever
    )

    // Keyed on a constant, so the timer starts only once per entry into composition and
    // recompositions do not restart it; leaving composition cancels the coroutine before the
    // write.
    LaunchedEffect(true) {
        launch {
            if (delay > 0) {
                // Fully qualified because the parameter named delay shadows the suspend function.
                kotlinx.coroutines.delay(delay)
            }
            // Switch to page 4 once the loader has been shown long enough
            pageState.value = 4
        }
    }

    LtkTheme {
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .background(color = Color.White)
        ) {

            // A quarter of the width: on a 360 dp wide screen the loader is 90 dp square.
            val sizeMod = maxWidth / 4f
            Column(
                Modifier.wrapContentSize().align(Alignment.Center)
            ) {
                LottieAnimation(
                    composition = tickLoaderComposition,
                    progress = progress,
                    modifier = Modifier
                        .UiTracking("ldr_animation")
                        .size(sizeMod)
                        .align(Alignment.CenterHorizontally)
                )
                // offset shifts the text 20 dp down only when drawn, without changing the Column's
                // measured size, so the group stays centered on its unshifted layout.
                Text(
                    text = stringResource(R.string.give_us_a_moment_while_we_match),
                    modifier = Modifier
                        .UiTracking("lbl_give_us_amoment_text")
                        .padding(horizontal = 12.dp)
                        .offset(y = 20.dp)
                        .align(Alignment.CenterHorizontally),
                    textAlign = TextAlign.Center,
                    style = ltkThemeTypography.titleMedium
                        .mergeFontSize(24.sp)
                        .mergeFontFamily(italicFontFamily)
                        .mergeColor(TextColors.stronger)
                )
            }
        }
    }
}
