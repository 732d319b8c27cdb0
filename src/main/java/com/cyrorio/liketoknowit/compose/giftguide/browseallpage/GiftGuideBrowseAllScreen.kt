/*
 * Shows the gift guide browse-all page, keeping a skeleton placeholder up until the view model
 * reports both its initial reveal complete and its content ready, then crossfading to the grid.
 * Two effects drive completion: one marks the reveal complete once content has stayed ready for a
 * minimum time, and the other forces completion after a maximum time while the skeleton shows. The
 * screen only reads readiness and the reveal flag from the view model and calls its mark-complete
 * method.
 */
package com.cyrorio.liketoknowit.compose.giftguide.browseallpage

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.giftguide.GiftGuideBrowseAllInitialSkeleton
import com.cyrorio.liketoknowit.compose.giftguide.browseallpage.viewmodels.GiftGuideBrowseAllPageVM
import com.cyrorio.liketoknowit.compose.giftguide.giftguidesgrid.VerticalGiftGuidesGridComposable
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlinx.coroutines.delay

/**
 * Bounds in milliseconds on the skeleton: at most 8_000 while it shows, and at least 300 once
 * content becomes ready.
 */
private const val GiftGuideBrowseAllInitialRevealMaxMs = 8_000L
private const val GiftGuideBrowseAllInitialRevealMinMs = 300L

@Composable
fun GiftGuideBrowseAllScreen(
    state: GiftGuideBrowseAllPageVM,
) {
    val contentReady = state.isInitialGiftGuideBrowseAllRevealContentReady()
    // Either condition keeps the skeleton, so a completed reveal with content not ready still
    // shows it.
    val showInitialSkeleton = !state.isInitialGiftGuideBrowseAllRevealComplete.value || !contentReady

    LtkTheme {
        // Once content is ready, keep the skeleton for a minimum time before revealing it.
        LaunchedEffect(contentReady) {
            // The effect restarts whenever contentReady changes, which cancels a pending delay if
            // readiness drops.
            if (!contentReady || state.isInitialGiftGuideBrowseAllRevealComplete.value) return@LaunchedEffect
            delay(GiftGuideBrowseAllInitialRevealMinMs)
            // The captured contentReady may be stale after the delay, so readiness is asked again.
            if (!state.isInitialGiftGuideBrowseAllRevealContentReady()) return@LaunchedEffect
            state.markInitialGiftGuideBrowseAllRevealComplete()
        }

        // Never show the skeleton for longer than the maximum time.
        LaunchedEffect(showInitialSkeleton) {
            if (!showInitialSkeleton) return@LaunchedEffect
            delay(GiftGuideBrowseAllInitialRevealMaxMs)
            // Marking complete alone does not hide the skeleton while content is still not ready.
            state.markInitialGiftGuideBrowseAllRevealComplete()
        }

        Column(
            modifier = Modifier
                .UiTracking(
                    testTag = "gift_guide_browse_all",
                    trackingAttrs = mapOf("elementType" to "Screen", "screenType" to "Screen", "composableName" to "GiftGuideBrowseAllScreen"),
                )
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {
                    // Consumes taps on the background without acting on them.
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Crossfade(
                targetState = showInitialSkeleton,
                animationSpec = tween(durationMillis = 220),
                label = "gift_guide_browse_all_initial_reveal",
            ) { showSkeleton ->
                if (showSkeleton) {
                    GiftGuideBrowseAllInitialSkeleton()
                } else {
                    VerticalGiftGuidesGridComposable(
                        vm = state.verticalGiftGuidesGridVM.value,
                    )
                }
            }
        }
    }
}
