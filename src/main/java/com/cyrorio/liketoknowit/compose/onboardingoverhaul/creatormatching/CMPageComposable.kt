/*
 * Builds the creator-matching onboarding screen: a scaffold holding a pager of recommended
 * creators and a bottom bar, with a feed-ready screen and a loader drawn on top. One pager state
 * is shared by the bottom bar and the pager, so both see the same current page. CreatorMatchingVM
 * flags steer the layers: isVisible removes the loader once data is ready, and isFeedReady adds
 * the feed-ready screen.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.data.OnboardingApiData
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.feedready.YourFeedIsReadyComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun CMPageComposable(
    state: CreatorMatchingVM,
    onboardPageState: FavoritedLtksVM,
    dataState: PageDataVM,
    pageState: MutableState<Int>,
    activity: ComponentActivity
) {
    LtkTheme {
        val scope = rememberCoroutineScope()
        // The page count is the shared recommended list capped at 25, so 40 recommendations give
        // 25 pages and 10 give 10.
        val pagerState = rememberPagerState() {
            OnboardingApiData.data.recommended.take(25).size
        }

        // This runs during composition, so once data is ready isVisible turns true and the loader
        // below stops being drawn; the guard skips rewriting the flag on later recompositions.
        if (dataState.cmDataVM.isDataReady().value && !state.isVisible.value)
            state.isVisible.value = true
        // The effect restarts whenever the readiness value changes. While data is not ready, the
        // loader is shown and then hidden after 500 ms by a coroutine on the remembered scope,
        // which is not cancelled when this effect restarts.
        LaunchedEffect(dataState.cmDataVM.isDataReady().value) {
            if (!dataState.cmDataVM.isDataReady().value) {
                // Show the loader briefly while the data is not ready yet
                state.loaderVM.isLoaderVisible.value = true
                scope.launch {
                    delay(500)
                    state.loaderVM.isLoaderVisible.value = false
                }
            } else {
                dataState.cmDataVM.isDataReady().value = true
            }
        }
        Box(
            Modifier.UiTracking("view_creator_matching")
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Scaffold(
                topBar = { },
                bottomBar = {
                    state.isOnBoardingRequestedFromSSOScreen.value =
                        dataState.shouldSHowQuizIntro.value
                    CMBottomComposable(
                        state = state,
                        onboardPageState = onboardPageState,
                        bottomButtonClicked = state.bottomButtonClicked,
                        pageState = pageState,
                        pagerState = pagerState,
                        activity = activity
                    )
                }, content = { paddingValues: PaddingValues ->
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .padding(paddingValues),
                        contentAlignment = Alignment.TopStart
                    ) {
                        CMPagerComposable(
                            state = state,
                            onBoardPageState = onboardPageState,
                            mCreatorMatchingVM = state.bottomButtonClicked,
                            pagerState = pagerState
                        )
                    }
                })
        }
        // This is composed after the main Box, so it draws over the pager screen.
        if (state.isFeedReady.value) {
            YourFeedIsReadyComposable(
                state = state,
                dataState = dataState
            )

        }
        // The loader is composed last, so it covers everything until isVisible becomes true.
        if (!state.isVisible.value) {
            LoaderComposable(
                loaderState = state.loaderVM
            )
        }
    }

}
