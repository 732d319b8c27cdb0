/*
 * Renders a Discover screen: a title bar over a scrolling grid whose header holds a chat banner,
 * creator and product sections, a "For You" tab row and trending topics. All data and selection
 * state live in DiscoverDataVM; the screen reads the tab specs, selected index, loading flags and
 * reveal flags from it, and writes back through selectV2DiscoverForYouTab and
 * markInitialDiscoverRevealComplete. Layout callbacks record the root-space y of the tab anchor
 * and of the grid's top edge, and effects compare the two to decide when a copy of the tab row is
 * overlaid ("docked") at the top of the grid. Other effects shift the grid after a tab switch so
 * the tabs hold their place, and they time the initial skeleton reveal between a 280 ms minimum
 * and a 1200 ms maximum.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.braze.OpenBrazeCardInCollabsWebViewEvent
import com.cyrorio.liketoknowit.compose.discover.DiscoverDataVM
import com.cyrorio.liketoknowit.compose.discover.DiscoverScreen
import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatDiscoverObsessionBanner
import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatViewModel
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.utilities.MainBus

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Used as the grid's horizontal content padding and again for the banner, so the banner lines up
 * with the grid cells.
 */
private val V2DiscoverGridHorizontalContentPadding = 6.dp

/**
 * Draws nothing while the VM has no tabs; titleRes only changes the heading in the top bar.
 */
@Composable
fun V2DiscoverScreen(
    state: DiscoverDataVM,
    modifier: Modifier = Modifier,
    titleRes: Int = R.string.discover,
) {
    val uiTrackingSection = state.uiTrackingSection
    val tabSpecs = state.v2DiscoverForYouTabs.value
    // Returning here skips every remember below, so the layout and sticky state is only built once
    // at least one tab exists.
    if (tabSpecs.isEmpty()) return

    // A stale stored index is clamped rather than trusted: with 3 tabs a stored 5 becomes 2 and a
    // stored -1 becomes 0.
    val selectedTab = state.v2DiscoverSelectedTabIndex.value.coerceIn(0, tabSpecs.lastIndex)
    val tabSpec = tabSpecs[selectedTab]
    // The offset is negative, so a retap scroll leaves the start item about 100 dp below the
    // viewport top and some of the header above it stays visible.
    val retapScrollOffsetPx = with(LocalDensity.current) { InternalTabRetapScrollOffset.roundToPx() }

    val initialRevealReady by remember {
        derivedStateOf { state.isInitialDiscoverRevealContentReady() }
    }
    val showInitialRevealSkeleton by remember {
        derivedStateOf { !state.isInitialDiscoverRevealComplete.value }
    }
    // The per-tab placeholder is only allowed after the initial reveal is finished, so the two
    // skeletons never show at the same time.
    val showGridSpecificTabWaitingSkeleton by remember {
        derivedStateOf {
            !showInitialRevealSkeleton && state.shouldShowV2DiscoverInternalTabPlaceholder()
        }
    }
    // Root-space y of the in-grid tab anchor, rewritten on every layout pass of the anchor.
    val tabsAnchorTopInRoot = remember { mutableFloatStateOf(0f) }
    // Counts anchor layout passes; while it is zero the 0f above is only the initial value, not a
    // measured position.
    val tabsAnchorLayoutCount = remember { mutableIntStateOf(0) }
    // Root-space y of the grid box's top edge, which is the line the tabs dock against.
    val topBarBottomInRoot = remember { mutableFloatStateOf(0f) }
    // True while the overlay tab row is drawn and the in-grid anchor shows only a spacer.
    val isTabsSticky = remember { mutableStateOf(false) }
    // NaN means no scroll compensation is pending; otherwise it holds the anchor's y at the moment
    // a different tab was chosen.
    val pendingStickyTransitionTopInRoot = remember { mutableFloatStateOf(Float.NaN) }
    val hasTabsAnchor by remember {
        derivedStateOf { tabsAnchorLayoutCount.intValue > 0 }
    }
    // Example: the grid top is at 120 px and the anchor at 300 px, so the tabs are not docked;
    // once scrolling brings the anchor to 118 px they dock.
    val shouldDockTabs by remember {
        derivedStateOf {
            hasTabsAnchor && tabsAnchorTopInRoot.floatValue <= topBarBottomInRoot.floatValue
        }
    }
    val coroutineScope = rememberCoroutineScope()

    // The lambda captures selectedTab, so it is rebuilt whenever the selection, scope, VM or pixel
    // offset changes.
    val onTabSelected: (Int) -> Unit = remember(selectedTab, coroutineScope, state, retapScrollOffsetPx) {
        { index ->
            if (index == selectedTab) {
                // Re-tapping the selected tab scrolls back to the start of the tab content.
                coroutineScope.launch {
                    // The constant index is treated as the start of the tab content, and the
                    // negative offset keeps part of the header in view.
                    state.gridState.animateScrollToItem(DISCOVER_V2_FOR_YOU_CONTENT_START_INDEX, retapScrollOffsetPx)
                }
            } else {
                // The anchor position is recorded only while the tabs sit in the grid and have
                // been measured; a docked overlay does not move, so it needs no compensation.
                if (!isTabsSticky.value && hasTabsAnchor) {
                    pendingStickyTransitionTopInRoot.floatValue = tabsAnchorTopInRoot.floatValue
                }
                state.selectV2DiscoverForYouTab(index)
            }
        }
    }

    // Enforces the minimum reveal time: once content is ready, waits 280 ms, then checks readiness
    // again before ending the reveal.
    LaunchedEffect(initialRevealReady) {
        if (!initialRevealReady) return@LaunchedEffect
        if (state.isInitialDiscoverRevealComplete.value) return@LaunchedEffect

        delay(DiscoverInitialRevealMinMs)
        if (!state.isInitialDiscoverRevealContentReady()) return@LaunchedEffect
        state.markInitialDiscoverRevealComplete()
    }

    // After a tab switch, scroll the grid by the anchor shift so the tabs stay in place.
    LaunchedEffect(
        pendingStickyTransitionTopInRoot.floatValue,
        tabsAnchorTopInRoot.floatValue,
        isTabsSticky.value,
        state.isV2DiscoverInternalTabLoading.value,
    ) {
        // Example: the anchor was at 400 px when the tab was tapped and new content moved it to
        // 250 px, so delta is -150 and scrollBy(-150) moves the grid content back down to 400 px.
        val transitionTop = pendingStickyTransitionTopInRoot.floatValue
        if (transitionTop.isNaN() || isTabsSticky.value) return@LaunchedEffect
        val delta = tabsAnchorTopInRoot.floatValue - transitionTop
        // A shift of 1 px or less counts as no movement; the pending value is kept while the new
        // tab is loading because its layout may still move.
        if (delta > 1f || delta < -1f) {
            state.gridState.scrollBy(delta)
            pendingStickyTransitionTopInRoot.floatValue = Float.NaN
        } else if (!state.isV2DiscoverInternalTabLoading.value) {
            pendingStickyTransitionTopInRoot.floatValue = Float.NaN
        }
    }

    // Upper bound on the reveal: after 1200 ms the skeleton is dismissed even if content never
    // became ready.
    LaunchedEffect(showInitialRevealSkeleton) {
        if (!showInitialRevealSkeleton) return@LaunchedEffect
        delay(DiscoverInitialRevealMaxMs)
        if (!state.isInitialDiscoverRevealComplete.value) {
            state.markInitialDiscoverRevealComplete()
        }
    }

    // Docks the tabs once their anchor reaches the top of the content area.
    LaunchedEffect(
        showInitialRevealSkeleton,
        shouldDockTabs,
        state.isV2DiscoverInternalTabLoading.value,
        tabsAnchorTopInRoot.floatValue,
        topBarBottomInRoot.floatValue,
    ) {
        // Tabs are never docked while the initial reveal skeleton is showing.
        if (showInitialRevealSkeleton) {
            isTabsSticky.value = false
            return@LaunchedEffect
        }
        if (shouldDockTabs) {
            isTabsSticky.value = true
        } else if (!state.isV2DiscoverInternalTabLoading.value) {
            isTabsSticky.value = false
        }
    }

    // Placeholder given to the grid as its empty content while a newly chosen tab's items are
    // awaited. The inline loader appears only when the tabs are not docked; when they are docked,
    // the overlay draws its own loader under the sticky row.
    val singleColumnTopStack: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxWidth()) {
            val showGridSpecificTabLoading =
                state.isV2DiscoverInternalTabLoading.value && !isTabsSticky.value
            if (showGridSpecificTabLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(InternalTabLoaderHeight),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    LoaderComposable(
                        loaderState = state.internalTabLoaderState,
                        isLoading = state.isV2DiscoverInternalTabLoading,
                    )
                }
            }
            Box(modifier = Modifier.fillMaxWidth()) {
                V2DiscoverInternalTabContentSkeleton()
            }
        }
    }

    // Null whenever no tab-specific waiting skeleton is needed.
    val singleColumnGridSpecificTabWaitingSlot: (@Composable () -> Unit)? =
        if (showGridSpecificTabWaitingSkeleton) singleColumnTopStack else null

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(RunwayColors.baseWhite),
        ) {
            // Title bar, tagged with the tracking section and the discover_plus surface property.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking(
                        testTag = "V2DiscoverTopChrome",
                        trackingAttrs = mapOf("type" to "Section", "section" to "${uiTrackingSection}", "extraProperty" to "${mapOf("data-discover-surface" to "discover_plus")}"),
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                Text(
                    text = stringResource(id = titleRes),
                    style = RunwayTypography.subtitle2,
                    color = TextColors.stronger,
                )
            }
            // Takes all remaining height; its top y is recorded as the docking line for the tabs.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .onGloballyPositioned { coordinates ->
                        topBarBottomInRoot.floatValue = coordinates.positionInRoot().y
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // The banner, reveal crossfade, For You heading, tab anchor and trending topics
                // are all passed in as header content, and the waiting slot as empty content.
                DiscoverScreen(
                    state = state,
                    includeLayoutToggleRowInGrid = false,
                    gridHorizontalContentPadding = V2DiscoverGridHorizontalContentPadding,
                    headerContent = {
                        GenChatDiscoverObsessionBanner(
                            onOpenChat = {
                                Backstack.navigateTo(Screen.GenChat())
                            },
                            onPromptSelected = { suggestion ->
                                GenChatViewModel.stashDeeplinkForNextLaunch(suggestion.promptText, true)
                                Backstack.navigateTo(Screen.GenChat())
                            },
                            modifier = Modifier.padding(horizontal = V2DiscoverGridHorizontalContentPadding),
                        )
                        Crossfade(
                            targetState = showInitialRevealSkeleton,
                            label = "discover-below-ai-initial-reveal",
                        ) { showReveal ->
                            Column(modifier = Modifier.fillMaxWidth()) {
                                // Crossfades from the below-banner skeleton to the real creator
                                // and product slots when the reveal completes.
                                if (showReveal) {
                                    V2DiscoverBelowAiInitialSkeleton()
                                } else {
                                    V2DiscoverCreatorsStableSlot(vm = state)
                                    V2DiscoverProductsStableSlot(vm = state)
                                }
                            }
                        }
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp)
                                .padding(top = 16.dp, bottom = 4.dp),
                        ) {
                            Text(
                                text = stringResource(id = R.string.discover_v2_for_you_title),
                                style = RunwayTypography.body1,
                                color = TextColors.stronger,
                            )
                            Text(
                                text = stringResource(R.string.discover_v2_for_you_subtitle),
                                style = RunwayTypography.caption2,
                                color = TextColors.weak,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                            // Each layout reports the anchor's y and bumps the layout counter,
                            // which is what makes hasTabsAnchor true.
                            ForYouTabsAnchor(
                                isSticky = isTabsSticky.value,
                                onAnchorTopChanged = {
                                    tabsAnchorTopInRoot.floatValue = it
                                    tabsAnchorLayoutCount.intValue += 1
                                },
                                content = {
                                    ForYouTabRow(
                                        tabSpecs = tabSpecs,
                                        selectedTab = selectedTab,
                                        onTabSelected = onTabSelected,
                                    )
                                },
                            )
                            Text(
                                text = tabSpec.subtitle,
                                style = RunwayTypography.caption2,
                                color = TextColors.weak,
                                modifier = Modifier.padding(top = 10.dp, bottom = 8.dp),
                            )
                        }
                        V2DiscoverTrendingTopicsSection(
                            trendingCards = state.v2DiscoverTrendingTopics,
                            onCardClick = { card ->
                                val url = card.url
                                if (url != null) {
                                    // Opens in the collabs web view only when the card asks for
                                    // it, the URL is non-blank and the current user is a
                                    // publisher; every other case, including no current user, is
                                    // routed through UrlRouter. A null URL does nothing.
                                    if (
                                        card.openUriInWebView &&
                                        !url.isBlank() &&
                                        User.getCurrentUser()?.isPublisherById() == true
                                    ) {
                                        MainBus.sBus.post(OpenBrazeCardInCollabsWebViewEvent(url))
                                    } else {
                                        MainBus.sBus.post(UrlRouter(url))
                                    }
                                }
                            },
                            trackingSection = uiTrackingSection,
                        )
                    },
                    emptyContent = singleColumnGridSpecificTabWaitingSlot,
                )
                // Overlay sticky tabs on top of the grid.
                if (isTabsSticky.value) {
                    // Drawn after DiscoverScreen inside the same Box, so it sits on top of the
                    // grid at the docking line.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(RunwayColors.baseWhite)
                            .padding(horizontal = 16.dp),
                    ) {
                        ForYouTabRow(
                            tabSpecs = tabSpecs,
                            selectedTab = selectedTab,
                            onTabSelected = onTabSelected,
                        )
                    }
                    // Pushed down by the tab row height so the loader appears just under the
                    // docked row.
                    if (state.isV2DiscoverInternalTabLoading.value) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = InternalTabRowHeight),
                            contentAlignment = Alignment.TopCenter,
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(InternalTabLoaderHeight),
                                contentAlignment = Alignment.TopCenter,
                            ) {
                                LoaderComposable(
                                    loaderState = state.internalTabLoaderState,
                                    isLoading = state.isV2DiscoverInternalTabLoading,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Height reserved by the anchor's spacer while docked, and the offset of the docked loader; the
 * header keeps its height only if this equals the row's real height.
 */
private val InternalTabRowHeight = 58.dp
private val InternalTabRetapScrollOffset = (-100).dp
private val InternalTabLoaderHeight = 72.dp
/**
 * Grid item index scrolled to when the selected tab is tapped again.
 */
private const val DISCOVER_V2_FOR_YOU_CONTENT_START_INDEX = 2
private const val DiscoverInitialRevealMaxMs = 1200L
private const val DiscoverInitialRevealMinMs = 280L

/**
 * Keeps reporting its position while docked, which lets the docking effect notice when the anchor
 * scrolls back below the grid top. While docked it shows a spacer in place of the row, so grid
 * content under it does not jump.
 */
@Composable
private fun ForYouTabsAnchor(
    isSticky: Boolean,
    onAnchorTopChanged: (Float) -> Unit,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                onAnchorTopChanged(coordinates.positionInRoot().y)
            },
    ) {
        if (isSticky) {
            Spacer(modifier = Modifier.height(InternalTabRowHeight))
        } else {
            content()
        }
    }
}

@Composable
private fun V2DiscoverCreatorsStableSlot(vm: DiscoverDataVM) {
    // An empty creators list shows a skeleton instead, so this slot keeps its space while creators
    // load.
    if (vm.v2DiscoverRecommendedCreators.value.isEmpty()) {
        V2DiscoverCreatorsCarouselSlotSkeleton()
    } else {
        V2DiscoverCreatorsYouMightLikeSection(state = vm)
    }
}

@Composable
private fun V2DiscoverProductsStableSlot(vm: DiscoverDataVM) {
    // Products take no space at all while their list is empty.
    if (vm.v2DiscoverProductsYouMightLike.value.isEmpty()) {
        return
    }
    V2DiscoverProductsYouMightLikeSection(state = vm)
}

/**
 * Scrollable tab row with no edge padding and no divider; the indicator is sized to the label, the
 * selected label uses body1 and the others caption2.
 */
@Composable
private fun ForYouTabRow(
    tabSpecs: List<DiscoverForYouTabSpec>,
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
) {
    PrimaryScrollableTabRow(
        selectedTabIndex = selectedTab,
        containerColor = RunwayColors.baseWhite,
        contentColor = TextColors.stronger,
        edgePadding = 0.dp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .testTag("V2DiscoverForYouTabs"),
        indicator = {
            TabRowDefaults.SecondaryIndicator(
                modifier = Modifier.tabIndicatorOffset(
                    selectedTab,
                    matchContentSize = true,
                ),
                color = TextColors.stronger,
            )
        },
        divider = {},
    ) {
        tabSpecs.forEachIndexed { index, spec ->
            Tab(
                selected = selectedTab == index,
                onClick = { onTabSelected(index) },
                modifier = Modifier.testTag("V2DiscoverForYouTab_$index"),
                text = {
                    Text(
                        text = spec.label,
                        style = if (selectedTab == index) {
                            RunwayTypography.body1
                        } else {
                            RunwayTypography.caption2
                        },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
            )
        }
    }
}
