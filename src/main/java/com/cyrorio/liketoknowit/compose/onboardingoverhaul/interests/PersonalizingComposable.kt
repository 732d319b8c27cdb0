/*
 * Shows a looping Lottie loader over a message on a white screen, then calls the given callback
 * once after a fixed wait. The wait runs in a coroutine started on the first composition. The
 * callback is read through rememberUpdatedState, so a lambda passed in a later composition is the
 * one that runs when the wait ends.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlinx.coroutines.delay

/**
 * Last onboarding page: the loader while the feed is put together from the chosen interests, then
 * [onDone] after [PERSONALIZING_MILLIS].
 */
@Composable
fun PersonalizingComposable(onDone: () -> Unit) {
    // This holds the latest onDone, so the effect calls the most recent lambda rather than the one
    // captured when it launched.
    val currentOnDone by rememberUpdatedState(onDone)
    // The composition loads from the app's assets. Until it arrives it is null, and the animation
    // draws nothing.
    val composition by rememberLottieComposition(spec = LottieCompositionSpec.Asset("lottie_loader.json"))
    // IterateForever keeps the progress looping for as long as the page stays in composition.
    val progress by animateLottieCompositionAsState(composition, iterations = LottieConstants.IterateForever)

    // Keyed on a constant, so recomposition does not restart the wait.
    LaunchedEffect(true) {
        // This waits 3000 ms. If the page leaves composition first, the coroutine is cancelled and
        // onDone never runs.
        delay(PERSONALIZING_MILLIS)
        currentOnDone()
    }

    LtkTheme {
        Column(
            modifier = Modifier
                .UiTracking("view_personalizing")
                .fillMaxSize()
                .background(Color.White)
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Passing progress as a lambda lets the animation read each new frame value itself, at
            // a fixed 96 dp size.
            LottieAnimation(composition = composition, progress = { progress }, modifier = Modifier.size(96.dp))
            Text(
                text = stringResource(R.string.give_us_a_moment_while_we_match),
                style = ltkThemeTypography.titleMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 16.dp),
            )
        }
    }
}

/**
 * Three seconds, in the milliseconds that delay expects.
 */
private const val PERSONALIZING_MILLIS = 3000L
