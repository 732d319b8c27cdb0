package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.gestures.LocalDisableLongPressForReliableTaps
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

private const val COLLAPSE_ANIM_MS = 120
private const val PREFETCH_THRESHOLD = 4
private const val PREF_PERSONALIZED_TOOLTIP_SHOWN = "home.personalizedFeedTooltipShown"
private val HOME_CHIP_ROW_HEIGHT = 46.dp
private val HOME_LOGO_BAR_HEIGHT = 44.dp
private val COLLAPSE_DRAG_THRESHOLD = 10.dp
private val COLLAPSE_TOP_EPSILON = 6.dp
private val gridTopReady = mutableStateOf(false)
private val gridMiddleReady = mutableStateOf(false)
private val gridBottomReady = mutableStateOf(false)

@Composable
fun FollowingScreen(
    state: FollowingScreenVM,
) {
    val freshGrid = remember { state.freshGridState() }

    // Scroll the grid back to the top when a new scroll-to-top generation is pending.
    val scrollToTopGen = state.feedScrollToTopGeneration.intValue
    // Keyed on the generation, so each new request relaunches this effect, and a new grid state
    // relaunches it too.
    LaunchedEffect(scrollToTopGen, state.gridState) {
        // Comparing with the consumed generation stops a relaunch from scrolling again once a
        // request is handled. If the scroll is cancelled, the request is not marked consumed and
        // is retried on the next launch.
        if (
            state.feedScrollToTopGeneration.intValue > state.feedScrollToTopConsumedGeneration.intValue
        ) {
            state.gridState.scrollToItem(0)
            state.onFeedScrollToTopConsumed()
        }
    }

    // Screen enter/exit hooks.
    androidx.compose.runtime.DisposableEffect(Unit) {
        state.onScreenEnter()
        onDispose { state.onScreenExit() }
    }

    FollowingPageEffects(state)

    // Resume refresh on app foreground.
    ForegroundResumeObserver(state)
    LtkTheme {
        FollowingPageScaffold(state)
    }
}

/**
 * Foreground refresh hook.  When the app process is resumed, calls
 * [FollowingScreenVM.onForegroundResume].
 */
@Composable
private fun ForegroundResumeObserver(vm: FollowingScreenVM) {
    androidx.compose.runtime.DisposableEffect(Unit) {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                vm.onForegroundResume()
            }
        }
        // On a process lifecycle that is already resumed, adding the observer replays ON_RESUME,
        // so onForegroundResume also runs when this first enters composition.
        lifecycle.addObserver(observer)
        // Without removal, the process-wide lifecycle would keep this observer and the view model
        // for the life of the app.
        onDispose { lifecycle.removeObserver(observer) }
    }
}

/**
 * Page content: logo-collapse state, the discovery effect and the body with long-press
 * disabled for reliable taps.
 */
@Composable
private fun FollowingPageContent(vm: FollowingScreenVM) {
    val interestLedDiscoveryEnabled =
        IsFeatureFlag.interestLedDiscoveryEnabled()

    // Logo collapse: resolve the top-gap threshold in pixels.
    val density = androidx.compose.ui.platform.LocalDensity.current
    // At density 2.75, 6.dp is 16.5 px.
    val topEpsilonPx = with(density) { COLLAPSE_TOP_EPSILON.toPx() }
    val logoCollapsed = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    // Progress runs from 1 when expanded to 0 when collapsed, over 120 ms.
    val logoCollapseProgress = androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (logoCollapsed.value) 0f else 1f,
        animationSpec = androidx.compose.animation.core.tween(COLLAPSE_ANIM_MS, easing = androidx.compose.animation.core.LinearEasing),
        label = "homeLogoCollapse",
    )
    // Collapse connection — re-created when the density changes.
    val collapseConnection = androidx.compose.runtime.remember(density) {
        val dragThresholdPx = with(density) { COLLAPSE_DRAG_THRESHOLD.toPx() }
        CollapseConnection(vm, topEpsilonPx, dragThresholdPx, logoCollapsed)
    }

    // Enter discovery when the grid reaches its last item.
    LaunchedEffect(interestLedDiscoveryEnabled, vm.gridState) {
        // The flag is read during composition, so a change restarts this effect.
        if (!interestLedDiscoveryEnabled) return@LaunchedEffect
        // snapshotFlow emits only when the value changes, so enterDiscovery runs once each time
        // the grid reaches the bottom, including at start.
        snapshotFlow {
            val info = vm.gridState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()
            // An empty grid has no visible items, so it never counts as at the bottom.
            last != null &&
                last.index >= (info.totalItemsCount - 1) &&
                vm.gridState.firstVisibleItemScrollOffset < 4
        }.collect { isAtBottom ->
            if (isAtBottom) vm.enterDiscovery()
        }
    }

    CompositionLocalProvider(LocalDisableLongPressForReliableTaps provides true) {
        FollowingPageContentBody(
            vm = vm,
            interestLedDiscoveryEnabled = interestLedDiscoveryEnabled,
            collapseConnection = collapseConnection,
            density = density,
            logoCollapsed = logoCollapsed,
            logoCollapseProgress = logoCollapseProgress,
            topEpsilonPx = topEpsilonPx,
        )
    }
}
