package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.components.RunwayGlassChipData
import com.galnerel.runway.components.RunwayGlassChipRow
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.SpinnerClearReason
import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

private fun followingPageContentSelectSegment(vm: FollowingScreenVM, index: Int) {
    vm.selectSegment(index)
}

private fun homeInterestChipRowSegmentIdText(segment: HomeFeedSegment): String =
    segment.id

private fun followingPageContentGraphicsLayer(
    headerTopOverlapPx: Float,
    showMaterialHeader: State<Float>,
    graphicsLayer: GraphicsLayerScope
) {
    val progress = followingPageContentLambda16(showMaterialHeader)
    graphicsLayer.alpha = progress
    // When progress is 0 the header moves up by the full overlap and is invisible. When it is 1 it
    // sits in place at full opacity.
    graphicsLayer.translationY = -headerTopOverlapPx * (1f - progress)
    graphicsLayer.clip = true
}

// Hides the material header when another chip is picked while the grid is still at the top.
private fun followingPageContentCollapseOnScroll(
    vm: FollowingScreenVM,
    headerTopOverlapPx: Float,
    showMaterialHeader: MutableState<Boolean>,
    index: Int
) {
    // This must run before the selection changes; otherwise the old and new indices are equal and
    // the header is never hidden.
    val oldSelectedSegmentIndex = vm.selectedSegmentIndex.intValue
    // Tapping the current chip or the Edit chip does not count as a grid switch.
    val isGridTapped = index != oldSelectedSegmentIndex &&
        vm.segments.getOrNull(index) != HomeFeedSegment.Edit

    // "At top" means the first item is visible and scrolled by no more than the header overlap.
    val isAtTop = vm.gridState.firstVisibleItemIndex == 0 &&
        vm.gridState.firstVisibleItemScrollOffset <= headerTopOverlapPx

    if (isGridTapped && isAtTop) {
        followingPageContentLambda15(showMaterialHeader, false)
    }
}

@Composable
private fun HomeInterestChipRow(
    vm: FollowingScreenVM,
    modifier: Modifier = Modifier,
    onChipWillSelect: (Int) -> Unit = {}
) {
    // If loadHomeInterestSegmentsIfNeeded returns false, the segments are refreshed each time this
    // row enters composition.
    LaunchedEffect(Unit) {
        if (!vm.loadHomeInterestSegmentsIfNeeded()) {
            vm.refreshHomeInterestSegments("home-reentry")
        }
    }

    val listState = rememberLazyListState()

    // The key flips at the start and end of a scroll, so translations are refreshed once per
    // scroll start.
    LaunchedEffect(listState.isScrollInProgress) {
        if (listState.isScrollInProgress) {
            vm.refreshMissingInterestTranslations()
        }
    }

    val addVectorPainter = painterResource(R.drawable.ic_add_vector_dark)
    val addInterestsLabel = stringResource(R.string.curate_add_interests)

    val segments = vm.segments.map { segment ->
        val labelText = when (segment) {
            // The Edit chip has no title and shows the add icon with an accessibility label
            // instead.
            HomeFeedSegment.Edit -> ""
            is HomeFeedSegment.Interest -> segment.title
            else -> segment.labelRes?.let { stringResource(it) } ?: ""
        }

        RunwayGlassChipData(
            id = segment.id,
            title = labelText,
            iconPainter = if (segment == HomeFeedSegment.Edit) addVectorPainter else null,
            accessibilityText = if (segment == HomeFeedSegment.Edit) addInterestsLabel else null,
            tagValue = "home_chip_${homeInterestChipRowSegmentIdText(segment)}",
            isPinned = segment.isPinned
        )
    }

    // onChipWillSelect runs before selectSegment, so callers still read the previous
    // selectedSegmentIndex when comparing against the tapped index.
    RunwayGlassChipRow(
        items = segments,
        selectedIndex = vm.selectedSegmentIndex.intValue,
        onSelectionChange = { index ->
            onChipWillSelect(index)
            vm.selectSegment(index)
        },
        modifier = com.cyrorio.liketoknowit.compose.tracking.UiTracking(
            id = "home_feed_chip_row",
            elementName = "SegmentedControl",
            componentName = "RunwayGlassChipRow",
            screenName = "FollowingScreen"
        ).fillMaxWidth(),
        listState = listState,
        glassColor = Color.Transparent,
        surfaceColor = RunwayColors.baseWhite,
        glassFillAlpha = 0.75f,
        selectedLabelColor = RunwayColors.baseGreyBlue100,
        borderStrokeWidth = 0.5.dp
    )
}

@Composable
fun LaunchedEffectRefresh(state: FollowingScreenVM) {
    LaunchedEffect(state.refreshKey1.value) {
        if (state.refreshData.value) {
            state.resetLazyGridScrollToTop()
            state.activitiesFetcher.fetchPosts.onRefresh()
            state.activitiesFetcher.state.items.clear()
            state.clearRecommendedContent()

            if (!state.isForcedRefresh()) {
                state.isRefresh.value = true
            }

            // The flag is cleared before fetching, so the next key change does not repeat the
            // reset unless refreshData is set again.
            state.refreshData.value = false
            state.fetchData(state.owner, notify {
                // The launch spinner is cleared only after feed content has rendered.
                // Forced-refresh tries reset on every completion.
                if (state.hasRenderedFeedContent) {
                    state.clearLaunchSpinner(SpinnerClearReason.HAPPY_PATH)
                }
                state.forcedRefreshTries = 0
            })
        }
        // This runs on every key change, whether or not a refresh happened.
        state.watchForNoData()
    }
}
