/*
 * Builds the favorites page inside the app theme: an animated container holds a scaffold with a
 * top bar, a bottom bar and a staggered grid of posts, and a loader is placed after it. The two
 * color states made here go to both the bottom bar and the grid, so a change written by one is
 * read by the other on recomposition. The page index state comes from the caller and is only
 * passed on to the bottom bar.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun FavPageComposable(state: FavoritedLtksVM, dataState: PageDataVM, pageState: MutableState<Int>) {
    val coroutineScope = rememberCoroutineScope()
    val baseGreyBlue50 = RunwayColors.baseGreyBlue50
    val onDisabled = TextColors.onDisabled
    // remember keeps these states across recompositions, so each theme color is read once as the
    // starting value and later changes come only from the composables that receive the state.
    val baseGreyBlueColor = remember { mutableStateOf(baseGreyBlue50) }
    val disabledTextColor = remember { mutableStateOf(onDisabled) }
    val isVisible = remember { mutableStateOf(true) }
    // The same LoaderVM instance survives recompositions and is used only by the loader below.
    val loaderVm = remember {
        LoaderVM()
    }
    LtkTheme {
        // When isVisible becomes true, the content grows out from its center over 500 ms.
        AnimatedVisibility(
            visible = isVisible.value,
            enter = expandIn(
                animationSpec = tween(durationMillis = 500),
                expandFrom = Alignment.Center
            ),
        ) {
            // BoxWithConstraints supplies the maxWidth read inside the scaffold content, and the
            // tracking modifier tags this view with its event name.
            BoxWithConstraints(modifier = Modifier
                .UiTracking("view_suggested_posts")
                .fillMaxSize()
                .padding(horizontal = 6.dp)) {
                Scaffold(
                    topBar = { FavTopComposable(Modifier.fillMaxWidth()) },
                    bottomBar = {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(RunwayColors.baseWhite)
                        ) {
                            // The bottom bar is the only receiver of the page index state.
                            FavBottomComposable(
                                state,
                                dataState,
                                pageState,
                                baseGreyBlueColor,
                                disabledTextColor
                            )
                        }
                    }

                ) { contentPadding ->
                    // grid lays out its columns from the available width
                    val maxWidth = this@BoxWithConstraints.maxWidth
                    // Applying contentPadding keeps the grid from being laid under the top and
                    // bottom bars.
                    Box(
                        modifier = Modifier
                            .padding(contentPadding)
                            .fillMaxSize()
                    ) {
                        StaggeredGridOfLtksComposable(state, dataState, baseGreyBlueColor, disabledTextColor, maxWidth)
                    }
                }
            }
        }
        // The loader sits outside AnimatedVisibility, so it is composed whatever value isVisible
        // holds.
        LoaderComposable(loaderVm)
    }
}
