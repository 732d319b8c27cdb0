/*
 * Shows a gift guide page that keeps a loading skeleton up until the view model reports its
 * content as ready and the initial reveal as complete. Once both hold, it crossfades to a
 * scrolling column with the header and a products grid. Two launched effects set the reveal flag
 * in the view model. One waits a minimum time after content becomes ready and then checks
 * readiness again. The other fires after a maximum wait while the skeleton is showing.
 */
package com.cyrorio.liketoknowit.compose.giftguide.contentpage

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.delay

import com.cyrorio.liketoknowit.compose.giftguide.GiftGuideContentInitialSkeleton
import com.cyrorio.liketoknowit.compose.giftguide.contentpage.header.GiftGuideContentPageHeaderComposable
import com.cyrorio.liketoknowit.compose.giftguide.contentpage.viewmodels.GiftGuideContentPageVM
import com.cyrorio.liketoknowit.compose.productsgrid.VerticalProductsGridComposable
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The minimum wait is measured from when readiness turns true, not from when the screen first
 * appears.
 */
private const val GiftGuideContentInitialRevealMinMs = 300L

/**
 * This upper bound starts once the skeleton is showing and restarts whenever the skeleton is shown
 * again.
 */
private const val GiftGuideContentInitialRevealMaxMs = 8000L

@Composable
fun GiftGuideScreen(state: GiftGuideContentPageVM) {
    val contentReady = state.isInitialGiftGuideContentRevealContentReady()
    val complete = state.isInitialGiftGuideContentRevealComplete.value
    // Both flags must be true to hide the skeleton: with complete = true but contentReady = false,
    // the skeleton still shows.
    val showSkeleton = !complete || !contentReady
    LtkTheme {
        // Once content is ready, keep the skeleton up for a minimum time before revealing.
        LaunchedEffect(contentReady) {
            // The effect restarts whenever contentReady changes; the early return means content
            // that becomes ready again after the reveal does not cause a second wait.
            if (!contentReady || state.isInitialGiftGuideContentRevealComplete.value) return@LaunchedEffect
            delay(GiftGuideContentInitialRevealMinMs)
            // Readiness is read again here instead of trusting the value captured when the effect
            // started.
            if (state.isInitialGiftGuideContentRevealContentReady()) {
                state.markInitialGiftGuideContentRevealComplete()
            }
        }
        // Never show the skeleton longer than the maximum wait.
        LaunchedEffect(showSkeleton) {
            // When showSkeleton turns false, the restart cancels any running timer, and this
            // return stops a new one from starting.
            if (!showSkeleton) return@LaunchedEffect
            delay(GiftGuideContentInitialRevealMaxMs)
            // The reveal is marked complete whether or not content is ready.
            state.markInitialGiftGuideContentRevealComplete()
        }
        Box(
            modifier = Modifier
                .UiTracking(
                    testTag = "gift_guide_screen",
                    trackingAttrs = mapOf("controlType" to "Clickable", "uiElement" to "ClickableBox", "featureArea" to "GiftGuideScreen"),
                )
                .fillMaxSize()
                .background(Color.White),
        ) {
            Crossfade(
                targetState = showSkeleton,
                animationSpec = tween(220),
                label = "gift_guide_content_initial_reveal",
            ) { showLoading ->
                if (showLoading) {
                    GiftGuideContentInitialSkeleton()
                } else {
                    Column(
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .fillMaxWidth()
                            .wrapContentHeight()
                            .background(Color.White),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        GiftGuideContentPageHeaderComposable(state.giftGuideContentPageHeaderVM.value)
                        val collectionId = state.collectionId
                        // Keying on collectionId throws away the grid's remembered state when the
                        // collection changes; a blank id is passed to the grid as null.
                        key(collectionId) {
                            VerticalProductsGridComposable(
                                state.verticalProductsGridVM.value,
                                collectionId.takeIf { it.isNotBlank() },
                            )
                        }
                    }
                }
            }
        }
    }
}
