/*
 * Draws a circular pull-to-refresh loader that slides down with the pull and clears the loader's
 * visibility flag after a timeout. Pull progress comes from the LoaderVM's pullToRefreshState,
 * nothing is drawn until that progress is above zero, and the same flag is passed to
 * LoaderComposable.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import kotlinx.coroutines.delay

@Composable
fun LtkPullToRefreshIndicator(
    state: LoaderVM,
    threshold: Dp = PullToRefreshDefaults.PositionalThreshold,
    containerColor: Color = RunwayColors.baseWhite
) {
    // rememberUpdatedState keeps one State object across recompositions, so LoaderComposable holds
    // a stable reference whose value follows the current pull.
    val startLoaderAnimation = rememberUpdatedState(state.pullToRefreshState.distanceFraction > 0f)

    // Hide the loader if it is still showing after 15 seconds.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this timer starts once when the indicator enters composition and is not
        // restarted by recomposition.
        delay(15000)
        if (state.isLoaderVisible.value) {
            state.isLoaderVisible.value = false
        }
    }

    if (startLoaderAnimation.value) {
        Box(
            modifier = Modifier
                .size(state.loaderSize)
                .graphicsLayer {
                    // If the threshold rounds to 200 px and the height is 100 px, a fraction of
                    // 0.25 gives -50, leaving the circle half hidden above its slot.
                    translationY =
                        state.pullToRefreshState.distanceFraction * threshold.roundToPx() - size.height
                    shape = shape
                    clip = true
                }
                .background(containerColor, CircleShape),
            contentAlignment = state.alignment
        ) {
            LoaderComposable(state, startLoaderAnimation)
        }
    }
}
