package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.following.breakers.BreakerDebugTrace
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.iosStyleFlingBehavior

private val HOME_CHIP_ROW_HEIGHT = 46.dp
private val HOME_LOGO_BAR_HEIGHT = 44.dp

// Content of the following page's pull-to-refresh box: the feed grid and, on the home feed,
// the collapsing logo bar with the interest chip row above it.
@Composable
private fun BoxScope.pullToRefreshContent(
    isHomeFeed: Boolean,
    vm: FollowingScreenVM,
    collapseConnection: NestedScrollConnection,
    density: Density,
    logoBarState: MutableState<Boolean>,
    logoBarAnimation: State<Float>,
    scrollOffset: Float,
) {
    // The top padding reserves room for the overlay drawn over the grid: 46dp for the chip row
    // alone when the logo bar is collapsed, 90dp with it expanded. It follows the collapsed flag,
    // not the animation progress, so it only switches between these two values.
    val contentPadding = if (isHomeFeed) {
        val measuredBarHeight = if (isLogoBarCollapsed(logoBarState)) 0.dp else HOME_LOGO_BAR_HEIGHT
        PaddingValues(top = HOME_CHIP_ROW_HEIGHT + measuredBarHeight)
    } else {
        PaddingValues(0.dp)
    }
    // The grid is routed through the collapse connection only on the home feed, since only the
    // home feed has a logo bar to collapse.
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(2),
        modifier = Modifier
            .UiTracking(
                "following_vertical_list",
                objectType = "List",
                componentType = "LazyVerticalStaggeredGrid",
                screenName = "FollowingScreen",
            )
            .then(if (isHomeFeed) Modifier.nestedScroll(collapseConnection) else Modifier)
            .background(RunwayColors.baseWhite),
        state = vm.gridState,
        contentPadding = contentPadding,
        verticalItemSpacing = 0.dp,
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        flingBehavior = iosStyleFlingBehavior(),
    ) {
        // Debug snapshot of the feed state for breaker tracing.
        BreakerDebugTrace {
            mapOf(
                "isAllSegment" to vm.isAllSegmentSelected(),
                "parityHomeFeed" to isHomeFeed,
                "influencerVisible" to vm.influencerFetcher.state.isVisible().value,
                "salesBannerCount" to vm.salesBannerItems.size,
                "activitiesVisible" to vm.activitiesFetcher.state.isVisible().value,
                "heroStates" to vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.size,
                "isDone" to vm.activitiesFetcher.fetchPosts.isDone(),
                "recommendedVisible" to vm.recommendedFetcher.state.isVisible().value,
                "recommendedCount" to vm.recommendedFetcher.state.items.size,
                "hasRenderedFeedContent" to vm.hasRenderedFeedContent,
            )
        }

        // On the home feed the chip row replaces the segmented control. FullLine makes the control
        // span both columns.
        if (!isHomeFeed) {
            item(span = StaggeredGridItemSpan.FullLine) {
                HomeFeedSegmentedControl(
                    selectedIndex = vm.selectedSegmentIndex.intValue,
                    onSegmentSelected = { segmentSelected(vm, it) },
                )
            }
        }

        // Loading cue for the next page.
        homeContinuationLoadingCue(vm)

        // In both branches the sales banners come first, so their position does not change when
        // the empty state appears.
        if (vm.isFollowingSegmentSelected()) {
            influencerCarouselContent(vm)
            // The empty state is shown only when no feed content has rendered yet and
            // neither a refresh nor an activities fetch is in progress.
            if (!vm.hasRenderedFeedContent && !vm.isRefresh().value && !vm.activitiesFetcher.isFetching().value) {
                salesBannerCarouselContent(vm)
                emptyFollowingContent(vm)
            } else {
                salesBannerCarouselContent(vm)
                activitiesContent(vm)
                recommendedCarouselsContent(vm)
            }
        } else {
            if (vm.isAllSegmentSelected()) influencerCarouselContent(vm)
            // Outside the Following segment, only the All segment can show the empty state, and
            // only once it is confirmed empty; other segments always get the regular sections.
            if (vm.isAllSegmentSelected() && vm.isNonFollowingSegmentConfirmedEmpty()) {
                emptyFollowingContent(vm)
            } else {
                salesBannerCarouselContent(vm)
                activitiesContent(vm)
                recommendedCarouselsContent(vm)
            }
        }
    }
    // The overlay is a later child of the box than the grid, so it draws on top of the feed items.
    if (isHomeFeed) {
        // Overlay the logo bar and the interest chips at the top of the grid.
        val logoBarHeightPx = with(density) { HOME_LOGO_BAR_HEIGHT.toPx() }
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The bar's measured height shrinks with the collapse progress, so the chip row
            // below it moves up along with it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(HOME_LOGO_BAR_HEIGHT * currentLogoBarProgress(logoBarAnimation))
                    .graphicsLayer {
                        logoBarGraphicsLayer(logoBarHeightPx, logoBarAnimation, this)
                    }
                    .padding(horizontal = 10.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                HomeFeedToolbarRow()
            }
            HomeInterestChipRow(vm, Modifier.fillMaxWidth()) {
                chipSelectionChanged(vm, scrollOffset, logoBarState, it)
            }
        }
    }
    Spacer(Modifier.height(60.dp))
}
