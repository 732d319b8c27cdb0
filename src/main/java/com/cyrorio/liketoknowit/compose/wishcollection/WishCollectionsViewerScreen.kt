/*
 * Shows a pull-to-refresh screen of wish collections in a grid, with all data and flags held by
 * WishCollectionViewerVM. Several LaunchedEffects work together: a refresh flag starts a fetch and
 * registers observers on the first run, reaching the end of the grid fetches the next page, and
 * two timers control the initial skeleton. The skeleton stays up for at least a minimum time after
 * content is ready and is marked complete after a maximum time in any case. A Crossfade switches
 * between the skeleton and the grid. Top refreshes use the pull indicator, page loads use a bottom
 * spinner, and scroll-to-top requests run as a one-shot effect.
 */
package com.cyrorio.liketoknowit.compose.wishcollection

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions as AppKotlinExtensions
import com.cyrorio.liketoknowit.compose.lazygrid.GridComposable
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.wishcollection.viewmodels.WishCollectionViewerItemContent
import com.cyrorio.liketoknowit.compose.wishcollection.viewmodels.WishCollectionViewerVM
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import common.extensions.KotlinExtensions
import kotlinx.coroutines.delay

/**
 * Upper bound on the skeleton phase: if the skeleton is still showing after 8,000 ms, the reveal
 * is marked complete anyway.
 */
private const val WishCollectionsInitialRevealMaxMs = 8_000L
/**
 * Once content is ready, the skeleton stays up at least this long, so a fast load does not just
 * flash the skeleton.
 */
private const val WishCollectionsInitialRevealMinMs = 300L

/**
 * Reads every value from the VM, so a recomposition follows any change to its state fields. The
 * effects below only start work when their key value changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WishCollectionsViewerScreen(state: WishCollectionViewerVM) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // True until one of the two effects below clears it. It makes setObservers run only once, and
    // it keeps the first end of refreshing from clearing isLoading.
    val firstFetch = remember { mutableStateOf(true) }
    // The skeleton shows unless both conditions hold. For example, if the reveal is complete but
    // content is not ready, the skeleton stays; if content is ready but the reveal is not yet
    // marked complete, it also stays.
    val initialContentReady = state.isInitialWishCollectionsRevealContentReady()
    val useSkeletonInitialReveal =
        !(state.isInitialWishCollectionsRevealComplete.value && initialContentReady)

    // Refresh page
    LaunchedEffect(state.refreshPage.value) {
        // The effect is keyed on this flag. Setting it back to false before fetching lets the next
        // onRefresh, which sets it to true, change the key and restart the effect.
        if (state.refreshPage.value) {
            // Observers are registered only on the first handled refresh, so later refreshes do
            // not register them again.
            if (firstFetch.value) state.setObservers()
            firstFetch.value = false
            state.refreshPage.value = false
            state.fetchAllWishCollections()
        }
    }
    // Restarts each time isRefreshing changes, but acts only when it is false. This includes the
    // first composition if it starts out false.
    LaunchedEffect(state.pullRefreshVM.isRefreshing.value) {
        if (!state.pullRefreshVM.isRefreshing.value) {
            if (!firstFetch.value) state.isLoading.value = false
            firstFetch.value = false
        }
    }

    // Scroll for next pagination (infinite ScrollListener)
    LaunchedEffect(state.gridState.canScrollForward) {
        // A blank next-page token counts as no further pages.
        val next = KotlinExtensions.nullIfBlank(state.wishCollectionsViewerViewModel.nextPageWishCollections)
        // canScrollForward turning false means the grid has reached its end. isBeingFetched stops
        // a second request while one is running. Because the effect reruns only when
        // canScrollForward changes, a page that is skipped here waits for the next change.
        if (!state.gridState.canScrollForward && next != null && !state.isBeingFetched) {
            state.fetchAllWishCollections(next)
        }
    }

    // Restarts whenever readiness flips. It returns at once if content is not ready or the reveal
    // has already been marked complete.
    LaunchedEffect(initialContentReady) {
        if (!initialContentReady || state.isInitialWishCollectionsRevealComplete.value) return@LaunchedEffect
        // Keep the skeleton for a minimum time before revealing the content.
        delay(WishCollectionsInitialRevealMinMs)
        // Reads readiness from the VM again after the wait instead of trusting the value captured
        // when the effect started.
        if (!state.isInitialWishCollectionsRevealContentReady()) return@LaunchedEffect
        state.markInitialWishCollectionsRevealComplete()
    }

    // Stop showing the skeleton once the maximum reveal time has passed.
    LaunchedEffect(useSkeletonInitialReveal) {
        // The timer starts only while the skeleton is showing. Marking the reveal complete hides
        // the skeleton only if content is also ready, as the check above requires.
        if (!useSkeletonInitialReveal) return@LaunchedEffect
        delay(WishCollectionsInitialRevealMaxMs)
        state.markInitialWishCollectionsRevealComplete()
    }

    LtkTheme {
        // Only top loads drive the pull indicator. Loads flagged as bottom loads show the spinner
        // in the bottom bar instead.
        PullToRefreshBox(
            isRefreshing = state.isLoading.value && !state.isBottomLoader.value,
            onRefresh = { state.refreshPage.value = true },
            modifier = Modifier
                .UiTracking(
                    testTag = "pull_to_refresh_box",
                    trackingAttrs = mapOf("type" to "PullToRefreshBox", "component" to "PullToRefreshBox", "screen" to "WishCollectionsViewerScreen")
                )
                .fillMaxSize(),
            state = state.refreshLoaderState.pullToRefreshState,
            indicator = {
                if (!useSkeletonInitialReveal) {
                    // The pull indicator is hidden during the skeleton phase, so two loading
                    // visuals never appear together.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        LtkPullToRefreshIndicator(state = state.refreshLoaderState)
                    }
                }
            }
        ) {
            LtkAppVM.LtkScaffold(
                modifier = Modifier
                    .UiTracking(
                        testTag = "WishCollectionsViewerScreen",
                        trackingAttrs = mapOf("type" to "Screen", "component" to "Screen", "screen" to "WishCollectionsViewerScreen")
                    )
                    .fillMaxSize(),
                topBar = {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The heading and the button row each take weight 1f, so they split the
                        // bar width evenly.
                        Text(
                            text = stringResource(id = R.string.favorites_wishlists_pill_heading),
                            modifier = Modifier
                                .UiTracking(
                                    testTag = "lbl_wish_lists_heading",
                                    trackingAttrs = mapOf("type" to "Text", "component" to "Text", "screen" to "WishCollectionsViewerScreen")
                                )
                                .wrapContentWidth(Alignment.Start)
                                .padding(start = 8.dp, top = 14.dp)
                                .weight(1f),
                            textAlign = TextAlign.Start,
                            style = ltkThemeTypography.bodyMedium
                        )
                        Row(
                            modifier = Modifier
                                .wrapContentWidth(Alignment.End)
                                .weight(1f)
                                .padding(end = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Invokes the VM's callCreateNewList callback; this screen does not
                            // create the list itself.
                            LTKButton(
                                text = "+" + stringResource(id = R.string.add),
                                style = LTKButtonStyle.Secondary,
                                size = LTKButtonSize.XSmall,
                                shape = LTKButtonShape.Pill,
                                onClick = { state.callCreateNewList.invoke() },
                                modifier = Modifier.UiTracking(
                                    testTag = "btn_add_wish_list",
                                    trackingAttrs = mapOf("type" to "Clickable", "component" to "Button", "screen" to "WishCollectionsViewerScreen")
                                )
                                    .padding(vertical = 4.dp, horizontal = 4.dp)
                            )
                            // Opens the options menu through the VM.
                            LTKButton(
                                text = "...",
                                style = LTKButtonStyle.Secondary,
                                size = LTKButtonSize.XSmall,
                                shape = LTKButtonShape.Pill,
                                onClick = {
                                    state.showOptionsMenuDialog()
                                },
                                modifier = Modifier.UiTracking(
                                    testTag = "btn_more_menu",
                                    trackingAttrs = mapOf("type" to "Clickable", "component" to "Button", "screen" to "WishCollectionsViewerScreen")
                                )
                                    .padding(vertical = 4.dp),
                            )
                        }
                    }
                },
                bottomBar = {
                    if (state.isLoading.value && state.isBottomLoader.value) {
                        // fromTop is false, so ShowLoader adds fixed bottom padding instead of
                        // padding tied to the pull distance.
                        ShowLoader(state = state, fromTop = false) {
                            CircularProgressIndicator()
                        }
                    }
                },
                containerColor = RunwayColors.baseWhite,
                content = {
                    Box(
                        modifier = Modifier
                            .UiTracking(
                                testTag = "box_wish_lists_grid",
                                trackingAttrs = mapOf("type" to "View", "component" to "Box", "screen" to "WishCollectionsViewerScreen")
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Fades over 220 ms whenever the skeleton flag flips, in either direction.
                        Crossfade(
                            targetState = useSkeletonInitialReveal,
                            animationSpec = tween(220),
                            label = "wish_collections_initial_reveal"
                        ) { showSkeleton ->
                            if (showSkeleton) {
                                WishCollectionsInitialSkeleton()
                            } else {
                                // Add a placeholder item when the grid has no items.
                                if (state.gridVM.items.isEmpty()) {
                                    // Placeholder built with id "<fake>" and its own new
                                    // WishCollectionViewerVM as parent. remember keeps the same
                                    // instance across recompositions.
                                    val fakeItem = remember {
                                        WishCollectionViewerItemContent(
                                            owner = lifecycleOwner,
                                            wishCollection = mutableStateOf(
                                                WishCollection(id = "<fake>")
                                            ),
                                            parentState = WishCollectionViewerVM(
                                                owner = lifecycleOwner
                                            )
                                        )
                                    }
                                    // After this add the list is no longer empty, so this branch
                                    // runs again only if the items are cleared.
                                    state.gridVM.items.add(fakeItem)
                                }
                                // Gives gridVM the screen's gridState before drawing. The
                                // pagination effect reads state.gridState and scroll-to-top uses
                                // gridVM.gridState, so both must point to the same object.
                                state.gridVM.apply { gridState = state.gridState }
                                    .GridComposable()
                            }
                        }
                    }
                }
            )
            // The effect enters composition while the flag is true and runs once. Resetting the
            // flag takes it out, so a later request enters it fresh and scrolls again.
            if (state.scrollToTopRequested.value) {
                LaunchedEffect(Unit) {
                    // Scrolls instantly to the first item, without animation.
                    state.gridVM.gridState.scrollToItem(0)
                    state.scrollToTopRequested.value = false
                }
            }
        }
    }
}

@Composable
private fun WishCollectionsInitialSkeleton() {
    // A single brush is shared by every block in the skeleton.
    val brush: Brush = ltkSkeletonBrush("wish_collections_initial_skeleton")
    // Mirrors the screen layout: one header bar at least 40 dp tall, then 4 rows of 2 equal-width
    // tiles at least 170 dp tall, for 8 tiles in all, spaced 12 dp apart.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
                .defaultMinSize(minHeight = 40.dp)
        )
        repeat(4) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                repeat(2) {
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .weight(1f)
                            .defaultMinSize(minHeight = 170.dp)
                    )
                }
            }
        }
    }
}

/**
 * Centers the given loader across the full width under a 12 dp top gap. When fromTop is true, it
 * adds top padding equal to the current pull distance, converted from pixels to dp; for example,
 * 48 px at density 2 gives 24 dp. Otherwise it adds 12 dp of bottom padding.
 */
@Composable
private fun ShowLoader(
    state: WishCollectionViewerVM,
    fromTop: Boolean,
    Loader: @Composable () -> Unit
) {
    val density = LocalDensity.current
    Box(
        modifier = with(AppKotlinExtensions) {
            Modifier
                .UiTracking(
                    testTag = "ldr_loader",
                    trackingAttrs = mapOf("type" to "Loader", "component" to "Loader", "screen" to "WishCollectionsViewerScreen")
                )
                .fillMaxWidth()
                .padding(top = 12.dp)
                .ifThenElse(
                    fromTop,
                    Modifier.padding(top = with(density) {
                        // Clamps the distance at zero, because Compose padding rejects negative
                        // values.
                        state.pullRefreshVM.currentRefreshPullDistance.value.toFloat().coerceAtLeast(0f).toDp()
                    }),
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp)
                        .background(Color.Transparent)
                )
        },
        contentAlignment = Alignment.Center
    ) {
        // The loader's content comes from the caller; this screen passes a
        // CircularProgressIndicator.
        Loader()
    }
}
