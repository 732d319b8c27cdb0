/*
 * Lays out one full-screen page of the quiz summary as a white, themed, tracked container that
 * stacks a top section, a centred section and a bottom section. Only the bottom section gets the
 * page view model, the shared page index state and the activity.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.quizsummary

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun PageComposable(
    dataState: PageDataVM,
    pageState: MutableState<Int>,
    activity: ComponentActivity
) {
    LtkTheme {
        Box(
            Modifier
                .UiTracking("view_get_started")
                .fillMaxSize()
                .background(
                    color = RunwayColors.baseWhite
                )
        ) {
            QSTopComposable(
                modifier = Modifier.align(Alignment.TopCenter),
            )
            QSCenterComposable(modifier = Modifier.align(Alignment.Center))
            // QSBottomComposable is given no modifier, so this wrapping Box supplies its
            // bottom-centre alignment inside the parent.
            Box(
                modifier = Modifier.align(Alignment.BottomCenter)
            ) {
                // pageState is the caller's MutableState, so any value written here recomposes
                // every reader of it.
                QSBottomComposable(
                    dataState = dataState,
                    pageState = pageState,
                    activity = activity
                )
            }
            // With no align modifier, this strip sits at the parent Box's default top-start
            // position. As the last child, it is drawn over the top section's first 40 dp across
            // the full width.
            Box(
                Modifier
                    .background(Color.White)
                    .height(40.dp)
                    .fillMaxWidth()
            )
        }
    }
}
