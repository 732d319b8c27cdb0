/*
 * Renders the wishlist viewer: a header above an area that crossfades between a placeholder grid
 * and the product list held by the view model. Three effects drive it. The first, keyed on
 * refreshKey, binds the lifecycle owner and context, registers observers and logs tracking on its
 * first pass, then fetches. The second waits 300 ms after content becomes ready before marking the
 * initial reveal complete, and the third sets that mark after 8000 ms of skeleton. While more
 * items load, a loader is drawn near the bottom.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.wishlist

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlinx.coroutines.delay

private const val WishlistInitialRevealMinMs = 300L
private const val WishlistInitialRevealMaxMs = 8000L

@Composable
fun WishlistScreen(
    state: WishlistDataVM
) {
    val currentOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    // Wrapped in remember so one derived state lasts across recompositions and is recomputed only
    // when snapshot state read by isInitialWishlistRevealContentReady changes.
    val initialRevealReady = remember { derivedStateOf { state.isInitialWishlistRevealContentReady() } }
    // The skeleton stays until both the reveal flag is set and content is ready, so a set flag
    // with unready content still shows it.
    val showInitialSkeleton = remember {
        derivedStateOf {
            !state.isInitialWishlistRevealComplete.value || !initialRevealReady.value
        }
    }

    // Restarts whenever refreshKey changes; refreshData gates the one-time setup of owner,
    // context, observers and tracking.
    LaunchedEffect(key1 = state.refreshKey.value) {
        if (state.refreshData) {
            state.owner = currentOwner
            state.context = context
            state.setObservers()

            ViewTracking.currentView = state.trackingName
            ViewTracking.currentTab = state.TRACKING_NAME_FAVORITE
            state.logTrackingName(state.trackingName)
        }

        // Fetches on the first pass or on any later key change where isRefresh is set.
        if (state.refreshData || state.isRefresh.value) {
            // Cleared before fetching so setup and the unconditional fetch happen only once.
            state.refreshData = false
            state.initfetch()
        }
    }
    // Keep the skeleton visible for a minimum time once content is ready
    LaunchedEffect(initialRevealReady.value) {
        // Skips when content isn't ready or the reveal is already done, so the minimum wait runs
        // only for a not-yet-revealed ready state.
        if (!initialRevealReady.value || state.isInitialWishlistRevealComplete.value) return@LaunchedEffect
        delay(WishlistInitialRevealMinMs)
        // Readiness is read again after the 300 ms wait rather than trusting the value that
        // started the effect.
        if (state.isInitialWishlistRevealContentReady()) {
            state.markInitialWishlistRevealComplete()
        }
    }
    // Fallback: never show the skeleton longer than the maximum time
    LaunchedEffect(showInitialSkeleton.value) {
        // Keyed on skeleton visibility, so the timer is cancelled when the skeleton hides and
        // starts over if it shows again.
        if (!showInitialSkeleton.value) return@LaunchedEffect
        delay(WishlistInitialRevealMaxMs)
        // Sets the reveal flag even if content isn't ready; the skeleton still shows until
        // readiness also holds.
        state.markInitialWishlistRevealComplete()
    }
    LtkTheme {
        LtkAppVM.LtkScaffold(
            Modifier.UiTracking("favorite_wishlist_viewer").fillMaxWidth().fillMaxHeight()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(color = RunwayColors.baseWhite)
                    .UiTracking(state.testTag + "_root_box")
                    .clickable { }
            ) {
                Column(modifier = Modifier.fillMaxSize()) {
                    WishlistHeader(state = state)
                    // weight(1f) gives this area all height left below the header; the switch
                    // fades over 220 ms.
                    Crossfade(
                        targetState = showInitialSkeleton.value,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        animationSpec = tween(durationMillis = 220),
                        label = "wishlist_initial_reveal"
                    ) { showSkeleton ->
                        if (showSkeleton) {
                            WishlistInitialSkeleton()
                        } else {
                            RenderWishlistProductUI(state = state)
                        }
                    }
                }
            }
        }
        // While more items load, the loader is flagged visible and placed 60 dp above the bottom
        // edge.
        if (state.isLoadingMore.value) {
            state.loaderState.isLoaderVisible.value = true
            BottomLoader(state)
        }
    }
}

@Composable
private fun BottomLoader(state: WishlistDataVM) {
    Box(
        modifier = Modifier
            .UiTracking("loader")
            .fillMaxWidth()
            .background(color = Color.Transparent)
            .padding(bottom = 60.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        LoaderComposable(loaderState = state.loaderState)
    }
}

@Composable
private fun WishlistInitialSkeleton() {
    // One brush is shared by every placeholder shape in the grid.
    val brush = ltkSkeletonBrush("wishlist_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Three rows of two equal-weight cards make six placeholders.
        repeat(3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                WishlistInitialSkeletonCard(
                    modifier = Modifier.weight(1f),
                    brush = brush
                )
                WishlistInitialSkeletonCard(
                    modifier = Modifier.weight(1f),
                    brush = brush
                )
            }
        }
    }
}

@Composable
private fun WishlistInitialSkeletonCard(
    modifier: Modifier,
    brush: Brush
) {
    // In a 190 dp box the 175 dp block sits at the top and the 38 dp circle at bottom start, its
    // top at 152 dp, so it overlaps the block's lower 23 dp.
    Box(modifier = modifier.height(190.dp)) {
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .size(175.dp)
                .align(Alignment.TopCenter)
        )
        LtkSkeletonCircle(
            brush = brush,
            modifier = Modifier
                .size(38.dp)
                .align(Alignment.BottomStart)
        )
    }
}
