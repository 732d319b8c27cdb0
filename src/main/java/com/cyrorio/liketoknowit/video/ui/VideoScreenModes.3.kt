package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolRegistry
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import models.flows.video.flows.SingleCreatorVideosFlow

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VerticalVideoPagerScreen(
    viewModel: SwipeVideoFeedViewModel,
    pagerController: VideoPlayerPoolViewModel,
    modifier: Modifier = Modifier,
    prefetchRemaining: Int = 4,
    suppressStartupThumbnail: Boolean = false
) {
    val allCreatorVideos by viewModel.allCreatorsVideos.collectAsState()
    // Remembered so collectAsState keeps the same flow instance while allCreatorVideos is null. A
    // new flow on each recomposition would restart collection.
    val emptyCreatorsFlow = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(mutableListOf()) }
    val creatorsFlow = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(mutableListOf()) }
    val creatorsState by (allCreatorVideos?.creators ?: emptyCreatorsFlow).collectAsState()

    val pageCount = creatorsState.size
    val initialLaunchIndex = viewModel.launchIndex
    val pagerState = rememberPagerState(
        initialPage = initialLaunchIndex,
        pageCount = { pageCount }
    )
    // Pages read this instead of pagerState, so they recompose only when the settled page index
    // changes, not on every scroll offset.
    val currentPageState = remember { derivedStateOf { pagerState.currentPage } }
    val scrollToFirstRequestId by viewModel.scrollToFirstRequested.collectAsState()
    var lastHandledScrollToFirstRequestId by remember { mutableStateOf(0L) }
    // For example, 10 pages with prefetchRemaining 4 gives a threshold of 6, so pages 6 to 9
    // trigger a fetch. With fewer than 4 pages it clamps to 0, so every page fetches.
    val prefetchThreshold = (pageCount - prefetchRemaining).coerceAtLeast(0)

    // Keyed on pageCount too, so after an append the check runs again against the new threshold.
    // Each page change past the threshold calls the fetch again.
    LaunchedEffect(pagerState.currentPage, pageCount) {
        if (pageCount > 0 && pagerState.currentPage >= prefetchThreshold) {
            viewModel.fetchAndAppendNextSetOfVideoFeeds()
        }
    }

    LaunchedEffect(scrollToFirstRequestId, pageCount) {
        val pendingRequestId = scrollToFirstRequestId
        if (!shouldHandleScrollToFirstRequest(
                request = pendingRequestId,
                lastHandledRequest = lastHandledScrollToFirstRequestId,
                pageCount = pageCount
            )
        ) {
            return@LaunchedEffect
        }

        // coerceIn needs pageCount of at least 1. With an empty list the range 0..-1 is empty and
        // coerceIn throws, so this point must only be reached with pages present.
        val targetIndex = viewModel.scrollToFirstTargetIndex.coerceIn(0, pageCount - 1)
        if (pagerState.currentPage != targetIndex) {
            pagerState.scrollToPage(targetIndex)
        }
        // Recorded only after the scroll, so an effect restarted by a pageCount change does not
        // handle the same request id a second time.
        lastHandledScrollToFirstRequestId = pendingRequestId
    }

    // With no pages composed beyond the viewport, off-screen pages never call getPlayerForPage.
    VerticalPager(
        state = pagerState,
        modifier = modifier
            .UiTracking(
                sectionId = "vertical_video",
                feature = "Video",
                componentType = "Screen",
                componentName = "VerticalVideoPagerScreen",
            )
            .fillMaxSize(),
        beyondViewportPageCount = 0,
    ) { page ->
        val activeIndex by currentPageState

        // Get creator ViewModel for context/metadata
        val creator = creatorsState.getOrNull(page)

        if (creator == null) {
            // Empty loading state
            VideoPageLoadingState(modifier = Modifier.fillMaxSize())
            return@VerticalPager
        }

        // Get player from pool via pager controller
        val player =
            pagerController.getPlayerForPage(page)

        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // With no player, a page shows the skeleton only when it is active or the last
            // committed page. Other pages stay as an empty Box.
            if (player != null) {
                // Render video player
                val isActivePage = page == activeIndex
                RenderVideoPlayer(
                    player = player,
                    creatorViewModel = creator,
                    isActivePage = isActivePage,
                    onSkipClicked = {
                        // Skip action - handled by swipe gesture
                    },
                    onPause = {
                        // Pause action from checkout overlay
                    },
                    onResume = {
                        // Resume action from checkout overlay
                    },
                    isUserPaused = pagerController.isUserPaused,
                    modifier = Modifier.fillMaxSize()
                )

                // Render video thumbnail for swipe animation
                // Shows video's thumbnail URL during swipe-in/swipe-out transitions
                creator.videoFeeds[0].videoThumbnailUrl?.let { thumbnailUrl ->
                    VideoPageThumbnail(
                        page = page,
                        pagerState = pagerState,
                        thumbnailUrl = thumbnailUrl,
                        modifier = Modifier.fillMaxSize()
                    )
                }

                // Show thumbnail overlay when player initializing (for new page entry only)
                if (page == activeIndex && pagerController.isInitializingFirstPlay && suppressStartupThumbnail.not()) {
                    // Like the thumbnail above, this reads videoFeeds[0], so every creator must
                    // have at least one feed or this throws.
                    VideoPlayerThumbnailLoadingOverlay(
                        thumbnailUrl = creator.videoFeeds[0].videoThumbnailUrl,
                        isLoading = true,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            } else {
                // Show loading skeleton while waiting for player
                val shouldShowSkeleton = page == activeIndex || (
                    page == pagerController.lastKnownCommittedIndex &&
                    pagerController.isFirstCompositionAfterPoolReady)

                if (shouldShowSkeleton) {
                    VideoPageLoadingState(modifier = Modifier.fillMaxSize())
                }
            }
        }
    }

    // Update active index in ViewModel as pages change
    LaunchedEffect(currentPageState.value) {
        viewModel.setLaunchIndex(currentPageState.value)

        // Mark this pool as the active one
        VideoPlayerPoolRegistry.setActive(pagerController)

        // Tell the pool which page is committed
        pagerController.setCommittedPage(currentPageState.value)

        // Release view models outside the current page and its direct neighbours
        pagerController.clearInactiveViewModel(
            listOf(
                currentPageState.value - 1,
                currentPageState.value,
                currentPageState.value + 1
            )
        )
    }
}
