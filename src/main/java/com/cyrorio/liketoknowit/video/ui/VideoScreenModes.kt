package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolRegistry
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import models.flows.video.flows.SingleCreatorVideosFlow

/**
 * Delay before the active page is marked ready even if its cover thumbnail never reports being
 * rendered, so the cover cannot stay up indefinitely.
 */
private val INLINE_TAP_TRANSITION_COVER_FAILSAFE_MS = 500L

@Composable
fun HorizontalVideoPagerScreen(
    viewModel: SwipeVideoFeedViewModel,
    pagerController: VideoPlayerPoolViewModel,
    modifier: Modifier = Modifier,
    suppressStartupThumbnail: Boolean = false
) {
    val creatorsFlow by viewModel.allCreatorsVideos.collectAsState()
    val currentPlayingIndex by viewModel.currentPlayingIndex.collectAsState(initial = null)
    // Remembered empty fallback that gives collectAsState one stable source while no creators are
    // loaded yet.
    val emptyData = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(mutableListOf()) }
    val emptySuggested = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(mutableListOf()) }
    val creatorData = creatorsFlow?.creators ?: emptyData
    val creatorDataState = creatorData.collectAsState()
    val creatorCount = creatorDataState.value.size

    val pagerState = rememberPagerState(
        initialPage = viewModel.launchIndex,
        pageCount = remember(creatorCount) { { creatorCount } }
    )
    val currentPage = remember { derivedStateOf { pagerState.currentPage } }
    val scope = rememberCoroutineScope()

    HorizontalPager(
        state = pagerState,
        modifier = modifier
            .UiTracking(
                displayTag = "horizontal_video",
                component = "Video",
                componentType = "Screen",
                screen = "HorizontalVideoPagerScreen"
            )
            .fillMaxSize()
    ) { page ->
        val creators = creatorDataState.value
        val effectivePage = currentPage.value
        val isActive = page == effectivePage
        // Only the two direct neighbours of the current page get a cover; pages further away are
        // neither covered nor given a player host.
        val isCoverPage = page == effectivePage - 1 || page == effectivePage + 1
        val forceCover by viewModel.forceShowCoverPage.collectAsState()
        // The force flag covers the active page as well, and stays on until the cover's onRendered
        // callback clears it.
        val shouldShowCover = isCoverPage || (isActive && forceCover)
        val shouldRenderPlayerHost = isActive || isCoverPage
        val pageTransitionProgress by rememberPageTransitionProgress(
            pagerState = pagerState,
            page = page
        )

        if (page in creators.indices) {
            val coverThumbnailUrl = currentPostThumbnailUrl(viewModel, page, creators[page])
            val renderedCoverThumbnailUrl = renderableCoverThumbnailUrl(coverThumbnailUrl)

            UiBox(
                modifier = Modifier.fillMaxSize()
                    .UiTracking(elementTag = "video_player_page_${page + 1}")
                    .combinedClickable(
                        onClick = {
                            VideoPlayerPoolLog.userGesture("tap_play_pause_page=${page + 1}")
                            val started = pagerController.playerView?.handleTapToPlayPause() ?: false
                            viewModel.pauseContinuousPlayback(resetProgress = !started)
                        },
                        onDoubleClick = {
                            VideoPlayerPoolLog.userGesture("double_tap_like_page=${page + 1}")
                            if (pagerController.isLandscapeMode) {
                                // In landscape a double tap resets the seek amount instead of
                                // playing the like animation.
                                pagerController.playerView?.resetLandscapeSeekAmount()
                            } else {
                                pagerController.playerView?.playDoubleTapLikeAnimation()
                            }
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // While a neighbour is mid-transition (progress 0..1), it shows the same shield
                // thumbnail as its cover, so the two images match.
                if (isCoverPage && pageTransitionProgress in 0f..1f) {
                    InlineScrollThumbnailShield(
                        thumbnailUrl = renderedCoverThumbnailUrl,
                        contentDescription = "Transition from saved thumbnail for post ${page + 1}"
                    )
                } else {
                    ChainedPostThumbnail(
                        thumbnailUrl = coverThumbnailUrl,
                        contentDescription = "Thumbnail for post ${page + 1}"
                    )
                }

                if (shouldRenderPlayerHost) {
                    VideoPlayerView(
                        videoPlayerViewModel = pagerController,
                        pagePlaybackViewModel = viewModel,
                        page = page,
                        currentActiveIndex = currentPlayingIndex,
                        onPlayerReady = {
                            if (page == viewModel.currentPlayingIndex.value) {
                                viewModel.markPlayerReady(page)
                            }
                        },
                        isContinuousPlaybackPaused = { viewModel.isContinuousPlaybackPaused.value },
                        onDoubleTapLike = {
                            if (pagerController.isLandscapeMode) {
                                pagerController.playerView?.resetLandscapeSeekAmount()
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        lifecycleOwner = null
                    )
                }

                if (shouldShowCover) {
                    InlineScrollThumbnailShield(
                        thumbnailUrl = renderedCoverThumbnailUrl,
                        modifier = Modifier.UiTracking(elementTag = "video_transition_cover_page_${page + 1}"),
                        contentDescription = "Video transition preview for post ${page + 1}",
                        onRendered = { viewModel.forceShowCoverPage.value = false }
                    )

                    // Keyed on the page, the current page and whether a thumbnail URL exists, so
                    // the wait restarts when any of them changes.
                    LaunchedEffect(page, effectivePage, renderedCoverThumbnailUrl.isNotBlank()) {
                        delay(INLINE_TAP_TRANSITION_COVER_FAILSAFE_MS)
                        // Checked after the delay because the playing index may have moved to
                        // another page while waiting.
                        if (page == viewModel.currentPlayingIndex.value) {
                            viewModel.markPlayerReady(page)
                        }
                    }
                }
            }
        } else {
            // Reached when the pager asks for a page that the current creator list does not have.
            ChainedPostErrorCard(
                message = "No video available",
                modifier = Modifier.fillMaxSize()
            )
        }
    }

    // Keeps only the players next to the current page and preloads posts two pages around it.
    LaunchedEffect(currentPage.value) {
        // Stores the settled page as the launch index, so a new pager starts on it.
        viewModel.setLaunchIndex(currentPage.value)
        VideoPlayerPoolRegistry.setActive(pagerController)
        // At page 0 this list also holds -1.
        pagerController.clearInactiveViewModel(
            listOf(
                currentPage.value - 1,
                currentPage.value,
                currentPage.value + 1
            )
        )
        // Only negative indices are dropped, e.g. page 0 loads [0, 1, 2] and page 5 loads [3, 4,
        // 5, 6, 7]. The upper end is not clamped to the creator count.
        viewModel.loadRecentVideoPostsForPages(
            (currentPage.value - 2..currentPage.value + 2).filter { it >= 0 }
        )
        viewModel.updateCreatorWatchDate(currentPage.value)
    }
}
