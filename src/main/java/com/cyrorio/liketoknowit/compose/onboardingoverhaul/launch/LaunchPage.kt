package com.cyrorio.liketoknowit.compose.onboardingoverhaul.launch

import androidx.activity.ComponentActivity
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.loading.CenterScreenLtkLogoComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.data.OnboardingApiData
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.quizintro.QuizIntroPageComposable
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import timber.log.Timber
import java.util.UUID

@Composable
fun LaunchPage(
    isLeaving: MutableState<Boolean>,
    dataState: PageDataVM,
    pageState: MutableState<Int>,
    activity: ComponentActivity,
) {
    val scope = rememberCoroutineScope()

    // remember keeps one animator across recompositions, and it launches its work in the
    // composition's own coroutine scope, which is cancelled when LaunchPage leaves composition.
    val right =
        remember {
            AnimateFromBottomRight(scope)
        }

    // Stays false until ButtonsAndTextComposable sets it; once true, the animated block is removed
    // and the logo takes its place.
    val buttonsState = remember { mutableStateOf(false) }

    // Key that restarts the data-loading effect when it changes
    val refreshKeyValue = dataState.refreshKey.value

    // Load data, or reuse the data that is already there
    LaunchedEffect(refreshKeyValue) {
        // An empty ltks list is the only signal for a network fetch; any earlier result is reused
        // instead of being requested again.
        if (OnboardingApiData.data.ltks.isEmpty()) {
            Timber.d("fetchData: LaunchPage, fetchData()")

            dataState.launchDataVM
                .isFetchingData()
                .value = true
            dataState.fetchData()
        } else {
            // Data already exists, no need to fetch
            dataState.launchDataVM
                .isFetchingData()
                .value = false

            // Shuffling happens before isDataReady is set, so anything reacting to readiness
            // already sees the new order on each visit.
            OnboardingApiData.data.shuffle()
            dataState.launchDataVM
                .isDataReady()
                .value = true
            dataState.launchDataVM
                .isVisible()
                .value = true
        }
    }

    // Make sure the launch elements are visible
    if (!dataState.launchDataVM
            .isVisible()
            .value
    ) {
        dataState.launchDataVM
            .isVisible()
            .value = true
    }

    // While leaving, replace the refresh key with a new random value to restart the data-loading effect
    LaunchedEffect(isLeaving.value) {
        if (isLeaving.value) {
            // This write happens in an effect, so each time isLeaving turns true it stores one
            // fresh UUID and restarts the LaunchedEffect keyed on refreshKey.
            dataState.refreshKey.value = UUID.randomUUID().toString()
        }
    }

    // Stop tracking elapsed time once the launch screen is visible
    if (dataState.launchDataVM
            .isVisible()
            .value
    ) {
        // This runs on every composition while the elements are visible; the flag only ever goes
        // to true here.
        dataState.elapsedTime.stopTrackingElapsedTime = true
    }

    if (dataState.launchDataVM
            .isDataReady()
            .value
    ) {
        // Data is ready: show the launch elements
        dataState.launchDataVM
            .isVisible()
            .value = true
    }

    LtkTheme {
        BoxWithConstraints(
            modifier =
                Modifier
                    .UiTracking("view_launch")
                    .fillMaxSize()
                    .background(color = RunwayColors.baseWhite),
        ) {
            // Only animate while not leaving and before the buttons state is set
            val shouldRunAnimation = !isLeaving.value && !buttonsState.value

            if (shouldRunAnimation) {
                // The transition targets right.moveStateX, so changes made by initializeMoveState
                // drive the offset animation.
                val launchTransition = updateTransition(right.moveStateX, "")

                // Set up animation when it becomes visible
                if (dataState.launchDataVM
                        .isVisible()
                        .value
                ) {
                    Timber.d("launchAmin: LaunchPage, Setup animation")

                    // Setup and initializeMoveState run again on every composition while visible,
                    // with the current box size, so a size change updates the animation bounds.
                    right.Setup(launchTransition, maxWidth, maxHeight, true)
                    right.initializeMoveState()
                }

                // Position follows the animated offset
                BoxWithConstraints(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .offset { right.getIntOffset() },
                ) {
                    // Launch screen image
                    Image(
                        painter = painterResource(id = R.drawable.launchscreen),
                        contentDescription = "",
                        modifier =
                            Modifier
                                .UiTracking("img_launch_screen")
                                .height(maxHeight)
                                .width(maxWidth)
                                .padding(top = 6.dp),
                        contentScale = ContentScale.FillBounds,
                    )

                    // Make the launch elements visible once, if they are still hidden
                    val animationTriggered = remember { mutableStateOf(false) }
                    // animationTriggered lives inside this block, so it resets whenever
                    // shouldRunAnimation turns false and the block is removed from composition.
                    if (!dataState.launchDataVM
                            .isVisible()
                            .value &&
                        !animationTriggered.value
                    ) {
                        animationTriggered.value = true

                        dataState.launchDataVM
                            .isVisible()
                            .value = true
                    }
                }

                // Show buttons and text while visible
                if (dataState.launchDataVM
                        .isVisible()
                        .value
                ) {
                    ButtonsAndTextComposable(
                        dataState,
                        pageState,
                        buttonsState,
                        activity,
                    )
                }
            }
        }

        // Show the logo once the buttons state is set, while leaving, or while hidden
        if (!(!buttonsState.value && !isLeaving.value && dataState.launchDataVM.isVisible().value)) {
            // The condition equals buttonsState || isLeaving || !isVisible, which is exactly the
            // case where ButtonsAndTextComposable is not shown, so the logo and the buttons never
            // appear together.
            CenterScreenLtkLogoComposable(false)
        }

        // Show quiz intro if flag is set
        if (dataState.shouldSHowQuizIntro
                .value
        ) {
            // Drawn last in LtkTheme, so the quiz intro sits on top of the launch content and the
            // logo.
            QuizIntroPageComposable()
        }
    }
}
