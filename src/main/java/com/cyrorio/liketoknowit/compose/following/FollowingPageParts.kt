/*
 * Lays out the following page around two shared states: the logo bar's collapsed flag and its
 * collapse progress. The page body launches an observer coroutine that watches the grid and writes
 * the flag, then passes both states down to the pull-to-refresh box. The box's content casts the
 * loosely typed states back and hands them to the feed content. Small helpers read the flag and
 * progress, set the flag, move the logo bar in a graphics layer and forward chip and segment
 * picks, while the banner overlay reads only the banner view model.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM

/**
 * The home feed's collapse connection: the nested-scroll observer that minimizes the logo bar on
 * a decisive upward drag and expands it at the top or on a downward drag.
 */
typealias CollapseConnection = CollapseScrollConnection

/**
 * Body of the following page: keeps the logo bar expanded whenever the grid comes to rest at
 * the top, and lays out the pull-to-refresh box with the feed. The interest-led home feed (no
 * top bar) draws its logo bar and chip row over the grid itself.
 */
@Composable
internal fun FollowingPageContentBody(
    vm: FollowingScreenVM,
    interestLedDiscoveryEnabled: Boolean,
    collapseConnection: NestedScrollConnection,
    density: Density,
    logoCollapsed: MutableState<Boolean>,
    logoCollapseProgress: State<Float>,
    topEpsilonPx: Float,
) {
    // Restarted when the grid state is replaced, so a fresh grid is observed too.
    LaunchedEffect(interestLedDiscoveryEnabled, vm.gridState, topEpsilonPx) {
        // The observer runs in the effect's coroutine, so it is cancelled when the page leaves
        // composition and relaunched when the discovery flag or the top gap changes as well.
        observeTopChromeVisibility(interestLedDiscoveryEnabled, vm, topEpsilonPx, logoCollapsed)
    }
    // The refresh box gets the same flag the observer writes, so both sides act on one collapsed
    // state.
    FollowingPageRefreshBox(
        vm = vm,
        showHeader = interestLedDiscoveryEnabled,
        collapseConnection = collapseConnection,
        density = density,
        pinnedState = logoCollapsed,
        offsetState = logoCollapseProgress,
        offset = topEpsilonPx,
    )
}

/**
 * Content of the pull-to-refresh box. [pinnedState] is the logo bar's collapsed flag and
 * [offsetState] its collapse progress (1 expanded, 0 collapsed); [offset] is the top gap in pixels
 * within which the grid counts as being at the top.
 */
@Composable
internal fun BoxScope.FollowingPageBody(
    showHeader: Boolean,
    vm: FollowingScreenVM,
    collapseConnection: NestedScrollConnection,
    density: Density,
    pinnedState: MutableState<*>,
    offsetState: State<*>,
    offset: Float,
) {
    // The two states arrive star-projected and are cast back unchecked, so callers must pass a
    // MutableState<Boolean> and a State<Float>; a wrong type shows up only when a value is read.
    pullToRefreshContent(
        isHomeFeed = showHeader,
        vm = vm,
        collapseConnection = collapseConnection,
        density = density,
        logoBarState = pinnedState as MutableState<Boolean>,
        logoBarAnimation = offsetState as State<Float>,
        scrollOffset = offset,
    )
}

/**
 * Overlays drawn over the feed: the page's banner, at the bottom, once a banner was found for the
 * feed.
 */
@Composable
internal fun FollowingPageOverlays(box: BoxScope, vm: FollowingScreenVM) {
    // with(box) brings the BoxScope receiver into scope, which align() needs, so callers can pass
    // the box explicitly.
    with(box) {
        // The 12.dp padding on every side makes the banner span the box's width less 24.dp and
        // lifts it 12.dp above the bottom edge.
        AnimatedVisibility(
            visible = vm.bannerVM.isVisible().value,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 12.dp),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // AnimatedVisibility keeps the banner composed through the fade-out and drops it only
            // after the exit finishes.
            BannerComposable(vm)
        }
    }
}

/** True while the logo bar is collapsed. */
internal fun isLogoBarCollapsed(logoBarState: MutableState<Boolean>): Boolean = logoBarState.value

/** Current collapse progress of the logo bar: 1 expanded, 0 collapsed. */
internal fun currentLogoBarProgress(logoBarAnimation: State<Float>): Float =
    readHeaderProgress(logoBarAnimation)

/** Fades the logo bar and moves it up by its height as it collapses. */
internal fun logoBarGraphicsLayer(
    logoBarHeightPx: Float,
    logoBarAnimation: State<Float>,
    graphicsLayer: GraphicsLayerScope,
) {
    followingPageContentGraphicsLayer(logoBarHeightPx, logoBarAnimation, graphicsLayer)
}

/**
 * Runs before a chip's selection: picking another chip while the grid rests within [scrollOffset]
 * of the top expands the logo bar.
 */
internal fun chipSelectionChanged(
    vm: FollowingScreenVM,
    scrollOffset: Float,
    logoBarState: MutableState<Boolean>,
    index: Int,
) {
    followingPageContentCollapseOnScroll(vm, scrollOffset, logoBarState, index)
}

/** Selects the segment picked in the segmented control. */
internal fun segmentSelected(vm: FollowingScreenVM, index: Int) {
    vm.selectSegment(index)
}

/** Sets the header flag [state] to [value]. */
internal fun setHeaderFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Reads the header's animated progress. */
internal fun readHeaderProgress(progress: State<Float>): Float = progress.value
