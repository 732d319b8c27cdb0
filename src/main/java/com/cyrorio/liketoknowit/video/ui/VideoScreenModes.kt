/*
 * Compose screens that play creator videos: a horizontal and a vertical pager over the creator
 * list exposed by SwipeVideoFeedViewModel, plus inline, embedded, fullscreen, full-bleed and
 * brand-repost players. Each pager reads the nested creators StateFlow from allCreatorsVideos and
 * asks a VideoPlayerPoolViewModel for per-page players. Whenever the settled page changes, the
 * pager saves it as launchIndex, marks its pool active in VideoPlayerPoolRegistry and keeps only
 * the current page and its two neighbours in the pool. The inline player keeps its handoff,
 * tap-cover and rebuild state in remembered MutableStates, and lifecycle observers drive those
 * states. Observers bump integer keys after a stop so that remember blocks fetch a fresh player.
 * Small pure predicates at the end decide when to rebuild, resume or honour a scroll-to-first
 * request.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cyrorio.liketoknowit.compose.fullscreenvideo.applyCubeRotationEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.video.viewmodels.CreatorVideoVM
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.runtime.setValue
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.StateFlow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.key
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.Player
import coil.compose.AsyncImage
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.app.memory.FullBleedVideoPresence
import com.cyrorio.liketoknowit.compose.gestures.scrollFriendlyClickable
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.video.viewmodels.SubtitlesVM
import common.extensions.KotlinExtensions
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import com.cyrorio.liketoknowit.video.ActiveInlinePlayerRegistry
import com.cyrorio.liketoknowit.video.VideoPositionSync
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import models.PostV3
import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.activity.compose.BackHandler
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.utilities.relativeDate
import androidx.compose.foundation.layout.BoxWithConstraints
import com.cyrorio.liketoknowit.compose.navigation.LocalLtkWatchBottomBarrierPadding
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.compose.fullscreenvideo.handleTapByHorizontalZones
import models.brands.response.brand.Brand
import com.cyrorio.liketoknowit.compose.loading.CenterScreenLtkLogoComposable
import kotlin.Pair

/**
 * Delay before a page still showing its transition cover calls markPlayerReady for the playing
 * page anyway, so dropping the cover does not depend only on the player's own onPlayerReady
 * callback.
 */
private val INLINE_TAP_TRANSITION_COVER_FAILSAFE_MS = 500L

/**
 * Horizontal pager with one creator per page, drawn in three layers: a thumbnail at the bottom, a
 * player host for the active page and its two neighbours, and a cover shield on the neighbours and
 * on a force-covered active page. A page-change effect at the end trims the pool and preloads
 * posts around the current page.
 */
@Composable
fun HorizontalVideoPagerScreen(
    viewModel: SwipeVideoFeedViewModel,
    pagerController: VideoPlayerPoolViewModel,
    modifier: Modifier = Modifier,
    suppressStartupThumbnail: Boolean = false
) {
    // Nullable until the view model has built its creator container; the code below substitutes an
    // empty flow while it is null.
    val creatorsFlow by viewModel.allCreatorsVideos.collectAsState()
    val currentPlayingIndex by viewModel.currentPlayingIndex.collectAsState(initial = null)
    // Remembered so the same empty flow instance is collected on every recomposition rather than a
    // new one each time.
    val emptyData = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(mutableListOf()) }
    val emptySuggested = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(mutableListOf()) }
    val creatorData = creatorsFlow?.creators ?: emptyData
    val creatorDataState = creatorData.collectAsState()
    val creatorCount = creatorDataState.value.size

    // initialPage is read only when the pager state is first created. The remembered lambda
    // reports the latest creator count so the pager grows as creators are appended.
    val pagerState = rememberPagerState(
        initialPage = viewModel.launchIndex,
        pageCount = remember(creatorCount) { { creatorCount } }
    )
    // Readers of currentPage.value recompose only when the settled page index changes, not on
    // every scroll offset frame.
    val currentPage = remember { derivedStateOf { pagerState.currentPage } }
    val scope = rememberCoroutineScope()

    HorizontalPager(
        state = pagerState,
        modifier = modifier
            .UiTracking(testTag = "horizontal_video", trackingAttrs = mapOf("component" to "Video", "componentType" to "Screen", "screen" to "HorizontalVideoPagerScreen"))
            .fillMaxSize()
    ) { page ->
        val creators = creatorDataState.value
        // With effectivePage 3, page 3 is active, pages 2 and 4 are cover pages that also host
        // players, and page 5 composes only its thumbnail layer.
        val effectivePage = currentPage.value
        val isActive = page == effectivePage
        val isCoverPage = page == effectivePage - 1 || page == effectivePage + 1
        val forceCover by viewModel.forceShowCoverPage.collectAsState()
        // A cover on the active page appears only while forceShowCoverPage is true; the shield's
        // onRendered callback clears that flag.
        val shouldShowCover = isCoverPage || (isActive && forceCover)
        val shouldRenderPlayerHost = isActive || isCoverPage
        // Compared against 0..1 below to tell whether this neighbour page is mid-transition.
        val pageTransitionProgress by rememberPageTransitionProgress(
            pagerState = pagerState,
            page = page
        )

        // Page indices outside the loaded list, for example after the list shrinks, fall through
        // to the error card.
        if (page in creators.indices) {
            val coverThumbnailUrl = currentPostThumbnailUrl(viewModel, page, creators[page])
            val renderedCoverThumbnailUrl = renderableCoverThumbnailUrl(coverThumbnailUrl)

            // A single tap toggles the pool's current playerView. Continuous playback is then
            // paused with resetProgress true when the tap did not start playback, including when
            // there is no playerView.
            UiBox(
                modifier = Modifier.fillMaxSize()
                    .UiTracking(testTag = "video_player_page_${page + 1}")
                    .combinedClickable(
                        onClick = {
                            VideoPlayerPoolLog.userGesture("tap_play_pause_page=${page + 1}")
                            val started = pagerController.playerView?.handleTapToPlayPause() ?: false
                            viewModel.pauseContinuousPlayback(resetProgress = !started)
                        },
                        onDoubleClick = {
                            VideoPlayerPoolLog.userGesture("double_tap_like_page=${page + 1}")
                            if (pagerController.isLandscapeMode) {
                                pagerController.playerView?.resetLandscapeSeekAmount()
                            } else {
                                pagerController.playerView?.playDoubleTapLikeAnimation()
                            }
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // While a neighbour page is sliding in, it shows the renderable cover thumbnail;
                // otherwise it shows the chained post thumbnail as the base layer.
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

                // Limits composed player hosts to at most three: the active page and the pages on
                // either side.
                if (shouldRenderPlayerHost) {
                    VideoPlayerView(
                        videoPlayerViewModel = pagerController,
                        pagePlaybackViewModel = viewModel,
                        page = page,
                        currentActiveIndex = currentPlayingIndex,
                        onPlayerReady = {
                            if (page == viewModel.currentPlayingIndex.value?.first) {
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

                // Drawn after the player host, so the shield sits above the video until it is
                // removed.
                if (shouldShowCover) {
                    InlineScrollThumbnailShield(
                        thumbnailUrl = renderedCoverThumbnailUrl,
                        modifier = Modifier.UiTracking(testTag = "video_transition_cover_page_${page + 1}"),
                        contentDescription = "Video transition preview for post ${page + 1}",
                        onRendered = { viewModel.forceShowCoverPage.value = false }
                    )

                    // Restarts when the page, the active page or thumbnail availability changes.
                    // After the failsafe delay it marks the page ready only if it is still the
                    // playing page.
                    LaunchedEffect(page, effectivePage, renderedCoverThumbnailUrl.isNotBlank()) {
                        delay(INLINE_TAP_TRANSITION_COVER_FAILSAFE_MS)
                        if (page == viewModel.currentPlayingIndex.value?.first) {
                            viewModel.markPlayerReady(page)
                        }
                    }
                }
            }
        } else {
            ChainedPostErrorCard(
                message = "No video available",
                modifier = Modifier.fillMaxSize()
            )
        }
    }

    // Keeps only the players next to the current page and preloads posts two pages around it.
    LaunchedEffect(currentPage.value) {
        // Stored so that a recreated pager starts from this page through rememberPagerState's
        // initialPage.
        viewModel.launchIndex = currentPage.value
        VideoPlayerPoolRegistry.setActive(pagerController)
        // For page 0 the keep list is [-1, 0, 1]; the pool is handed the raw neighbour indices,
        // including negative ones.
        pagerController.clearInactiveViewModel(
            listOf(
                currentPage.value - 1,
                currentPage.value,
                currentPage.value + 1
            )
        )
        // Preloads two pages either side with negatives dropped: page 1 requests [0, 1, 2, 3],
        // while page 5 requests [3, 4, 5, 6, 7] with no upper bound applied.
        viewModel.loadRecentVideoPostsForPages(
            (currentPage.value - 2..currentPage.value + 2).filter { it >= 0 }
        )
        viewModel.updateCreatorWatchDate(currentPage.value)
    }
}

/** Render one page of the horizontal pager. */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
internal
/**
 * Pages more than one step from currentPage return before composing anything. Brand daily-drop
 * pages get a brand-repost player and screen, and other pages get the standard horizontal-feed
 * player. The player is rebuilt whenever the page, profile type, URL list or lifecycle key
 * changes, and each new player is announced through setCurrentVideo.
 */
fun SwipeVideoFeedViewModel.horizontalVideoPagerPage(
    pagerScope: PagerScope,
    page: Int,
    horizontalPagerContent: List<SingleCreatorVideosFlow>,
    currentVideoPosition: Pair<Int, Int>?,
    pagerState: PagerState,
    videoPlayerPoolViewModel: VideoPlayerPoolViewModel,
    currentPage: Int,
    scope: CoroutineScope,
    videoFeedModalIsOpen: Boolean,
    pagerVideos: MutableStateFlow<List<CreatorVideoVM>>
) {
    // Only the current page and its direct neighbours are composed
    if (page !in listOf(currentPage - 1, currentPage, currentPage + 1)) return

    // Null when the page is out of range; pageVideos then falls back to the shared pagerVideos
    // flow.
    val pageModel = horizontalPagerContent.getOrNull(page)
    // Non-null only for daily-drop flows whose dailyDrop value has resolved; every other page
    // model yields null.
    val profileType = (pageModel as? SingleCreatorDailyDropsFlow)?.dailyDrop?.value?.profileType
    val pageVideos by (pageModel?.videos ?: pagerVideos).collectAsState()
    // If currentVideoPosition is (2, 3), page 2 starts at video 3 and every other page starts at
    // 0. getOrNull below yields a null video when the index is past the list.
    val initialVideoIndex = remember(currentVideoPosition, page) {
        if (currentVideoPosition?.first == page) currentVideoPosition?.second else 0
    }
    val video = pageVideos.getOrNull(initialVideoIndex ?: 0)

    // Videos without a CDN URL are dropped. The list is part of the remember key, so any change in
    // URLs produces a new player.
    val videoUrls = pageVideos.mapNotNull { it.mediaObject?.mediaCdnUrl }
    // Per-page counter that the lifecycle observer increments after a stop. Reading it here makes
    // the next remember key change.
    val mediaPlayerKeyState = remember(page) { mutableStateOf(0) }
    val mediaPlayerKey = horizontalVideoPagerIndex(mediaPlayerKeyState)
    // Also recompose when profileType resolves, so brand-repost routing takes effect
    // even when the page is on screen at launch.
    val videoPlayerVM = remember(page, profileType, videoUrls, mediaPlayerKey) {
        // Clears the pool's entry for this page before requesting the replacement, so each
        // recompute starts from an empty slot.
        videoPlayerPoolViewModel.clearViewModel(page)
        // Both branches pass a callback that animates the pager one page forward in the
        // composition's scope.
        if (profileType == "brand") {
            videoPlayerPoolViewModel.getPlayerForBrandRepostHorizontalFeed(page, videoUrls) {
                horizontalVideoPagerScopeLaunch(scope, pagerState)
            }
        } else {
            videoPlayerPoolViewModel.getPlayerForHorizontalFeed(page, videoUrls) {
                horizontalVideoPagerScopeLaunchAlt(scope, pagerState)
            }
        }.apply { creatorVideos = pageVideos }
    }

    // Runs once per newly created player view model, telling the feed view model which player is
    // current.
    LaunchedEffect(videoPlayerVM) {
        setCurrentVideo(videoPlayerVM)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is registered per lifecycle owner and page and removed when this page leaves
    // composition.
    DisposableEffect(lifecycleOwner, page) {
        horizontalVideoPagerLifecycleEffect(lifecycleOwner, videoPlayerPoolViewModel, mediaPlayerKeyState, this)
    }

    val modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .applyCubeRotationEffect(page, pagerState)

    Box(modifier = modifier) {
        // The cast below holds because profileType can be non-null only when pageModel is a
        // SingleCreatorDailyDropsFlow.
        if (profileType == "brand") {
            BrandRepostVideoScreen(
                videoPlayerVM,
                this@horizontalVideoPagerPage,
                video,
                (pageModel as SingleCreatorDailyDropsFlow).brand.collectAsState().value,
                page == currentPage
            )
        } else {
            FullBleedVideoScreenHVF(
                videoPlayerVM,
                this@horizontalVideoPagerPage,
                video,
                page == currentPage,
                videoFeedModalIsOpen,
            )
        }
    }
}

/**
 * Read through this helper inside composition, so the remember block above depends on the
 * counter's value.
 */
private fun horizontalVideoPagerIndex(state: MutableState<Int>): Int {
    return state.value
}

private fun horizontalVideoPagerSetIndex(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Launched in the caller's coroutine scope, so the scroll is cancelled if that scope leaves
 * composition.
 */
internal fun horizontalVideoPagerScopeLaunch(scope: CoroutineScope, state: PagerState) {
    scope.launch {
        state.animateScrollToPage(state.currentPage + 1)
    }
}

/**
 * Does the same as horizontalVideoPagerScopeLaunch; it is the callback for the standard, non-brand
 * player.
 */
internal fun horizontalVideoPagerScopeLaunchAlt(scope: CoroutineScope, state: PagerState) {
    scope.launch {
        state.animateScrollToPage(state.currentPage + 1)
    }
}

/**
 * A one-element BooleanArray is the mutable flag shared by the observer lambda and the event
 * handler, because the handler receives it as a reference. The returned result removes the
 * observer from the same lifecycle.
 */
internal fun horizontalVideoPagerLifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    model: VideoPlayerPoolViewModel,
    state: MutableState<Int>,
    effectScope: DisposableEffectScope
): DisposableEffectResult {
    val wasStopped = BooleanArray(1)
    val observer = LifecycleEventObserver { owner, event ->
        horizontalVideoPagerLifecycleEvent(wasStopped, model, state, owner, event)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return object : DisposableEffectResult {
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

// On resume after a stop, bumping the key rebuilds this page's player.
internal fun horizontalVideoPagerLifecycleEvent(
    wasStopped: BooleanArray,
    model: VideoPlayerPoolViewModel,
    state: MutableState<Int>,
    owner: LifecycleOwner,
    event: Lifecycle.Event
) {
    // A sequence of ON_PAUSE then ON_RESUME leaves the key alone. ON_STOP, ON_START, ON_RESUME
    // bumps it once, for example from 0 to 1, and clears the flag.
    when (event) {
        Lifecycle.Event.ON_STOP -> {
            wasStopped[0] = true
            return
        }
        Lifecycle.Event.ON_RESUME -> {
            // Runs on every resume, not only after a stop.
            VideoPlayerPoolRegistry.setActive(model)
            if (wasStopped[0]) {
                wasStopped[0] = false
                horizontalVideoPagerSetIndex(state, horizontalVideoPagerIndex(state) + 1)
            }
        }
        else -> {}
    }
}

/**
 * Vertical pager over the same creator list, with no off-screen pages composed. It appends the
 * next batch of feeds near the end of the list and honours numbered scroll-to-first requests. It
 * renders whichever player the pool has for each page, or a loading state while none is available.
 * The page-change effect at the end commits the page to the pool and trims the pool to the page's
 * neighbours.
 */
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
    val emptyCreatorsFlow = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(mutableListOf()) }
    val creatorsFlow = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(mutableListOf()) }
    // Falls back to a remembered empty flow while allCreatorsVideos is null, so the page count is
    // 0 until creators arrive.
    val creatorsState by (allCreatorVideos?.creators ?: emptyCreatorsFlow).collectAsState()

    val pageCount = creatorsState.size
    val initialLaunchIndex = viewModel.launchIndex
    val pagerState = rememberPagerState(
        initialPage = initialLaunchIndex,
        pageCount = { pageCount }
    )
    val currentPageState = remember { derivedStateOf { pagerState.currentPage } }
    val scrollToFirstRequestId by viewModel.scrollToFirstRequested.collectAsState()
    var lastHandledScrollToFirstRequestId by remember { mutableStateOf(0L) }
    // With 10 pages and prefetchRemaining 4 the threshold is 6, so pages 6 to 9 trigger a fetch.
    // With 3 pages the threshold clamps to 0 and every page triggers one.
    val prefetchThreshold = (pageCount - prefetchRemaining).coerceAtLeast(0)

    // Keyed on page and count, so it fires again after each page change in the tail and after each
    // append changes the count.
    LaunchedEffect(pagerState.currentPage, pageCount) {
        if (pageCount > 0 && pagerState.currentPage >= prefetchThreshold) {
            viewModel.fetchAndAppendNextSetOfVideoFeeds()
        }
    }

    // Also keyed on pageCount, so a request that arrives before any pages exist is handled once
    // pages load.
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

        // The predicate guarantees pageCount > 0, so the range is valid; with 5 pages a target of
        // 9 becomes 4.
        val targetIndex = viewModel.scrollToFirstTargetIndex.coerceIn(0, pageCount - 1)
        if (pagerState.currentPage != targetIndex) {
            // Jumps without animation, and only when the pager is not already on the target.
            pagerState.scrollToPage(targetIndex)
        }
        // Recorded after the scroll, so a later pageCount change re-running this effect does not
        // repeat the same request.
        lastHandledScrollToFirstRequestId = pendingRequestId
    }

    VerticalPager(
        state = pagerState,
        modifier = modifier
            .UiTracking(testTag = "vertical_video", trackingAttrs = mapOf("feature" to "Video", "componentType" to "Screen", "componentName" to "VerticalVideoPagerScreen"))
            .fillMaxSize(),
        beyondViewportPageCount = 0,
    ) { page ->
        val activeIndex by currentPageState

        // Get creator ViewModel for context/metadata
        val creator = creatorsState.getOrNull(page)

        // A page index beyond the loaded creators shows the loading state and skips the player
        // box.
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
            if (player != null) {
                // Render video player
                val isActivePage = page == activeIndex
                // The skip, pause and resume callbacks passed here are empty.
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
                    modifier = Modifier.fillMaxSize(),
                    svfViewModel = viewModel,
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
        // Saved so that the next rememberPagerState for this feed opens on this page.
        viewModel.launchIndex = currentPageState.value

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

/**
 * Reads the pager's current page.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun currentPageOf(state: PagerState): Int = state.currentPage

/**
 * Composes only when pageIndex is within one of the current page. The page requests a
 * vertical-feed player keyed by page, first video URL and retry key, and installs it into the feed
 * view model. After a stop, the next resume raises the retry key so a fresh player is requested.
 */
@Composable
private fun PagerScope.VerticalVideoPagerPage(
    currentPageRef: State<Int>,
    creatorVideosFlow: StateFlow<List<CreatorVideoVM>>,
    swipeVideoFeedViewModel: SwipeVideoFeedViewModel,
    videoPlayerPool: VideoPlayerPoolViewModel,
    allFlows: State<List<SingleCreatorVideosFlow>>,
    isFollowerWall: Boolean,
    pageIndex: Int
) {
    val withinPrefetchRadius =
        listOf(currentPageRef.value - 1, currentPageRef.value, currentPageRef.value + 1).contains(pageIndex)
    if (!withinPrefetchRadius) return

    // Falls back to creatorVideosFlow when the index has no flow in allFlows.
    val pageFlow = allFlows.value.getOrNull(pageIndex)?.videos ?: creatorVideosFlow
    val pageVideos by pageFlow.collectAsState()
    val videoVm = pageVideos.firstOrNull()
    // The first video's URL, or an empty string when the list or its URL is missing; a change
    // re-requests the player.
    val mediaCdnUrl = pageVideos.firstOrNull()?.mediaObject?.mediaCdnUrl ?: ""
    // Bumped when the screen comes back from the background so a fresh player is requested.
    var retryKey by remember(pageIndex) { mutableStateOf(0) }
    val pooledPlayer = remember(pageIndex, mediaCdnUrl, retryKey) {
        videoPlayerPool
            .getPlayerForVerticalFeed(pageIndex, mediaCdnUrl)
            .also { it.creatorVideos = pageVideos }
    }
    // Keyed on Unit, so it runs once per entry into composition with the player remembered at that
    // moment.
    LaunchedEffect(Unit) {
        swipeVideoFeedViewModel.installOrUpdatePlayer(pageIndex, pooledPlayer)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, pageIndex) {
        // Local to this effect run, so it resets whenever the owner or page changes.
        var wentBackground = false
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    VideoPlayerPoolRegistry.setActive(videoPlayerPool)
                    if (wentBackground) {
                        wentBackground = false
                        // Changing retryKey invalidates the remember above and requests a new
                        // player on the next composition.
                        retryKey++
                    }
                }
                Lifecycle.Event.ON_STOP -> {
                    wentBackground = true
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        FullBleedVideoScreenVVF(
            pooledPlayer,
            swipeVideoFeedViewModel,
            videoVm,
            pageIndex == currentPageRef.value,
            isFollowerWall
        )
    }
}

/**
 * Inline feed player sized from the video's dimensions, with a tap that opens full-bleed playback.
 * It fetches its player from the screen controller keyed by index, URL and rebuildToken; every
 * rebuild raises the token so the freshly built player is picked up. Handoff to full bleed is
 * tracked as episodes, with at most one rebuild each. A white cover with the hero image hides the
 * video while handed off and briefly after a tap.
 */
@Composable
fun InlineVideoPlayer(
    url: String,
    index: Int,
    videoContent: VideoContent,
    currentItem: CreatorVideoVM?,
    host: Int = -1,
    alwaysShowSingleLtkOnTap: Boolean = false,
    allowClick: Boolean = true,
    showOverlayInteractions: Boolean = true,
    explicitWidth: Dp? = null,
    bleedToEdges: Boolean = false,
    isPlaybackActive: Boolean = true,
    resumePlaybackWhenActive: Boolean = false
) {
    // A new subtitle loader is made whenever the displayed item changes.
    val subtitlesVM = remember(currentItem) { SubtitlesVM() }
    // These three states reset when the index or URL changes, so a different video starts with no
    // cover, token 0 and a fresh episode.
    val showTapTransitionCover = remember(index, url) { mutableStateOf(false) }
    val rebuildToken = remember(index, url) { mutableStateOf(0) }
    val rebuiltThisEpisode = remember(index, url) { mutableStateOf(false) }
    // A new rebuild token fetches the freshly rebuilt player from the screen controller.
    val videoPlayerVM = remember(index, url, rebuildToken.value) {
        // The item is attached only when present; a null item leaves the player's creatorVideos as
        // the controller returned it.
        videoContent.screenController.getPlayerForInlinePlayer(index, url)
            .also { player ->
                if (currentItem != null) {
                    player.creatorVideos = listOf(currentItem)
                }
            }
    }
    // Collected with lifecycle awareness, so values stop updating while the owner is below
    // STARTED.
    val isActive = videoPlayerVM.isActive.collectAsStateWithLifecycle().value
    val isHandedOff = videoPlayerVM.isHandedOff.collectAsStateWithLifecycle().value
    val fullBleedActive = FullBleedVideoPresence.isActive.collectAsStateWithLifecycle().value

    // Rebuild the inline player once per handoff episode when the predicates allow it.
    LaunchedEffect(isHandedOff, fullBleedActive) {
        // Example: handed off with full bleed closed and no rebuild yet means a rebuild, the cover
        // hidden and the token raised. rebuiltThisEpisode then blocks repeats until the next
        // handoff resets it.
        if (shouldRunEpisodeRebuild(
                shouldRebuildHandedOffInlinePlayer(isHandedOff, fullBleedActive),
                rebuiltThisEpisode.value,
            )
        ) {
            rebuiltThisEpisode.value = true
            videoContent.screenController.rebuildInlinePlayer(index, url)
            showTapTransitionCover.value = false
            rebuildToken.value++
        }
    }
    // When a new handoff starts, reset the per-episode flag so the next one can rebuild again.
    LaunchedEffect(isHandedOff) {
        // Only a transition into handed-off resets the flag; leaving handoff keeps it, so the
        // episode cannot rebuild twice.
        if (isHandedOff) rebuiltThisEpisode.value = false
    }

    // Drop the tap cover once neither the full-bleed player nor a handoff is active.
    LaunchedEffect(fullBleedActive, isHandedOff) {
        if (!fullBleedActive && !isHandedOff) {
            showTapTransitionCover.value = false
        }
    }

    // Hide the tap cover after a short delay unless the player was handed off.
    LaunchedEffect(showTapTransitionCover.value, isHandedOff) {
        // Because this effect is also keyed on isHandedOff, a handoff during the delay restarts
        // it. The cover then stays, since isHandedOff is true after the second delay.
        if (!showTapTransitionCover.value) return@LaunchedEffect
        delay(500L)
        if (!isHandedOff) {
            showTapTransitionCover.value = false
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on videoPlayerVM, so after a rebuild the observer is re-registered against the new
    // player view model.
    DisposableEffect(lifecycleOwner, index, url, videoPlayerVM) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // A resume with no ExoPlayer rebuilds immediately and opens a new episode by
                // clearing rebuiltThisEpisode.
                val player = videoPlayerVM.exoPlayer
                if (player == null) {
                    videoContent.screenController.rebuildInlinePlayer(index, url)
                    showTapTransitionCover.value = false
                    rebuildToken.value++
                    rebuiltThisEpisode.value = false
                    return@LifecycleEventObserver
                }
                // A player that is buffering but not set to play is treated as stalled, and so is
                // any exception thrown while reading its state; either case triggers a rebuild.
                val isDead = try {
                    player.playbackState == Player.STATE_BUFFERING && !player.playWhenReady
                } catch (_: Exception) { true }
                if (isDead) {
                    videoContent.screenController.rebuildInlinePlayer(index, url)
                    showTapTransitionCover.value = false
                    rebuildToken.value++
                    rebuiltThisEpisode.value = false
                } else {
                    // A healthy player keeps running; only the tap cover is dropped.
                    showTapTransitionCover.value = false
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                try {
                    val p = videoPlayerVM.exoPlayer
                    // Muted and told not to play rather than released.
                    p?.volume = 0f
                    p?.playWhenReady = false
                } catch (_: Exception) {
                    // player may have been released by the VM's own lifecycle
                }
                rebuiltThisEpisode.value = false
                // The token bump makes any later composition fetch a new player instead of reusing
                // this one.
                rebuildToken.value++
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current
    // Zero when the item or its dimensions are missing, which selects the 5:7 fallback below.
    val intrinsicWidth = currentItem?.mediaObject?.typeProperties?.width ?: 0
    val intrinsicHeight = currentItem?.mediaObject?.typeProperties?.height ?: 0

    // Size the box from the video's known dimensions; fall back to a 5:7 portrait box.
    val (videoBoxDpW, videoBoxDpH) = remember(windowInfo.containerSize, density, explicitWidth, intrinsicWidth, intrinsicHeight) {
        // explicitWidth overrides the window width when given.
        val wDp: Dp = explicitWidth
            ?: with(density) { windowInfo.containerSize.width.toDp() }
        // A 360dp width with a 1080x1920 video gives 1920 * 360 / 1080 = 640dp; with unknown
        // dimensions it gives 360 / (5/7) = 504dp.
        val hDp: Dp = if (intrinsicWidth > 0 && intrinsicHeight > 0) intrinsicHeight * wDp / intrinsicWidth
            else wDp / (5f / 7f)
        wDp to hDp
    }

    Box(
        Modifier.UiTracking(testTag = "inline_video", trackingAttrs = mapOf("elementType" to "Video", "componentName" to "InlineVideo", "screenName" to "InlineVideoPlayer")).height(videoBoxDpH).width(videoBoxDpW)
    ) {
        // The post's hero image is preferred, then the first thumbnail URL; blank strings count as
        // missing, and null means no image.
        val heroImage = currentItem?.post?.heroImage?.takeIf { it.isNotBlank() }
            ?: currentItem?.mediaObject?.thumbnails?.firstOrNull()?.mediaCdnUrl?.takeIf { it.isNotBlank() }
        // key() gives each new player view model its own LTKVideoPlayer composition, so state from
        // the old player is not carried over.
        key(videoPlayerVM) {
            LTKVideoPlayer(
                videoPlayerVM,
                videoBoxDpW,
                videoBoxDpH,
                isPlaybackActive,
                bleedToEdges,
                currentItem?.mediaObject?.typeProperties?.width ?: 0,
                currentItem?.mediaObject?.typeProperties?.height ?: 0,
                currentItem?.mediaObject?.mediaCdnUrl,
                heroImage)
        }
        // The white box is drawn even when no hero image exists, so the cover is at least plain
        // white.
        if (isHandedOff || showTapTransitionCover.value) {
            // White backdrop with the cover image on top while the player is handed off or covered.
            Box(Modifier.matchParentSize().background(RunwayColors.baseWhite))
            heroImage?.let {
                AsyncImage(
                    model = it,
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop)
            }
        }
        currentItem?.let { item ->
            val ltk = getLtkWithPublisherForCreatorVideo(item).ltk
            // The media id is passed through nullIfBlank, or is null when there is no media
            // object.
            ltk.videoMediaId = item.mediaObject?.id?.let { with(KotlinExtensions) { it.nullIfBlank() } }
            Box(
                Modifier.UiTracking(testTag = "video_select_post", trackingAttrs = mapOf("elementType" to "Clickable", "componentName" to "ClickableBox", "screenName" to "VideoScreen"))
                    .matchParentSize()
                    .background(Color.Transparent)
                    .then(if (allowClick) {
                        // The cover is raised before openFullBleed so the inline video is hidden
                        // during the transition; the delayed effect above lowers it if no handoff
                        // follows.
                        Modifier.scrollFriendlyClickable(onClick = {
                            showTapTransitionCover.value = true
                            videoPlayerVM.openFullBleed(url, currentItem, host, alwaysShowSingleLtkOnTap)
                        })
                    } else Modifier)
            )
        }

        val isSubtitlesVisible = videoContent.screenController.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle()
        val subtitleContent = currentItem?.subtitle?.collectAsState("")?.value ?: ""

        // Subtitles show only when an ExoPlayer exists and the shared sound sheet state has
        // subtitles switched on.
        videoPlayerVM.exoPlayer?.let { exoPlayer ->
            if (isSubtitlesVisible.value) {
                SubtitleOverlay(
                    exoPlayer,
                    subtitleContent,
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 16.dp, bottom = 16.dp)
                        .fillMaxWidth(0.75f)
                )
            }
        }

        if (showOverlayInteractions) {
            currentItem?.let { item ->
                ShowInteractionBar(
                    item,
                    videoContent.screenController.soundBottomSheetState,
                    false,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 16.dp))
            }
        }
    }

    // Runs once per item, and only if the ExoPlayer exists when the effect starts; loaded text is
    // written back into the item's subtitle.
    LaunchedEffect(currentItem) {
        videoPlayerVM.exoPlayer?.let { exoPlayer ->
            subtitlesVM.loadSubtitlesWhenReady(exoPlayer) { subtitle ->
                currentItem?.setSubtitle(subtitle.orEmpty())
            }
        }
    }

    // Playback inactive means pause. Active with resume requested and the view model active means
    // play. Any other combination leaves the player as it is.
    LaunchedEffect(isPlaybackActive, resumePlaybackWhenActive, isActive) {
        if (!isPlaybackActive) {
            videoPlayerVM.exoPlayer?.pause()
        } else if (shouldResumeInlinePlayback(resumePlaybackWhenActive, isActive)) {
            videoPlayerVM.exoPlayer?.play()
        }
    }

    // Fires when the ExoPlayer instance or the URL changes, and when this player leaves
    // composition.
    DisposableEffect(videoPlayerVM.exoPlayer, url) {
        onDispose { videoPlayerVM.onInlinePlayerDisposed(url) }
    }

    DisposableEffect(Unit) {
        // Reads exoPlayer at dispose time, so it stops loading on whatever player the view model
        // then holds.
        onDispose { subtitlesVM.stopLoadingSubtitles(videoPlayerVM.exoPlayer) }
    }
}

/**
 * Observes the owner's lifecycle and rebuilds the inline player on the first ON_RESUME after an
 * ON_STOP.
 */
fun inlineVideoPlayerDisposable(
    content: VideoContent,
    owner: LifecycleOwner,
    vm: LTKVideoPlayerVM,
    host: Int,
    key: String,
    rebuildPending: MutableState<Boolean>,
    needsRebuild: MutableState<Boolean>,
    rebuildCount: MutableState<Int>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // Re-establish pool dominance on mount.
    VideoPlayerPoolRegistry.active =
        content.screenController
    // Set on ON_STOP so the following ON_RESUME knows a rebuild may be needed.
    var wasStopped = false
    // The observer's wasStopped flag limits rebuilds to the first resume after each stop.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            wasStopped = true
            // Each stop clears the pending flag, so the next resume can start a rebuild episode.
            rebuildPending.value = false
        } else if (event == Lifecycle.Event.ON_RESUME) {
            // Re-assert pool dominance each time this activity resumes.
            VideoPlayerPoolRegistry.active =
                content.screenController
            if (wasStopped) {
                wasStopped = false
                // A handed-off player is left alone. Setting rebuildPending blocks further
                // rebuilds until a stop clears it again.
                if (shouldRunEpisodeRebuild(!vm.isHandedOff.value, rebuildPending.value)) {
                    rebuildPending.value = true
                    content.screenController.rebuildInlinePlayer(host, key)
                    needsRebuild.value = false
                    // Callers can key remembered players on this counter to pick up the rebuilt
                    // player.
                    rebuildCount.value += 1
                }
            }
        }
    }
    owner.lifecycle.addObserver(observer)
    // Removes the observer from the same owner it was added to.
    return scope.onDispose {
        owner.lifecycle.removeObserver(observer)
    }
}

/**
 * Marks the player paused and saves its position under key before pausing, so the position is
 * recorded before playback halts. It then posts the LTK selection for the item's post; with no
 * ExoPlayer the saved position is 0.
 */
fun pauseAndSelectLtk(
    key: String,
    vm: LTKVideoPlayerVM,
    vm1: CreatorVideoVM,
    host: Int,
    alwaysShowSingleLtk: Boolean,
    isPaused: MutableState<Boolean>
) {
    isPaused.value = true
    VideoPositionSync.save(key, vm.exoPlayer?.getCurrentPosition() ?: 0L)
    vm.exoPlayer?.pause()
    ltkSelected(vm1.post, host, alwaysShowSingleLtk)
}

/**
 * Captures the ExoPlayer present now. It registers only when that player exists, the key is not
 * blank and the inline-handoff flag is on. Dispose unregisters the same captured player under the
 * same key.
 */
fun registerInlinePlayer(
    vm: LTKVideoPlayerVM,
    key: String,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val player = vm.exoPlayer
    if (player != null && key.isNotBlank() && IsFeatureFlag.videoStartupInlineHandoff()) {
        ActiveInlinePlayerRegistry.register(key, player, vm)
    }
    return scope.onDispose {
        if (player != null) {
            ActiveInlinePlayerRegistry.unregister(key, player)
        }
    }
}

/**
 * Builds the selection event from the legacy form of the post and attaches the original PostV3
 * after construction. It then posts the event on the main bus for whichever subscriber opens the
 * products.
 */
private fun ltkSelected(post: PostV3, host: Int, alwaysShowSingleLtk: Boolean = false) {
    val loadProducts: LtkSelectedEvent =
        LtkSelectedEvent(
            ltkWithPublisher = post.toLegacyLtkWithPublisher(),
            fromCreatorShop = false,
            sourceIndex = host,
            alwaysShowSingleLtk = alwaysShowSingleLtk
        )
    loadProducts.sourcePostV3 = post
    MainBus.sBus.post(loadProducts)
}

/**
 * Embedded player that spans the window width, with a height taken from the video's aspect ratio
 * or a 5:7 fallback. It shows optional subtitles and an interaction bar without avatar or follow
 * option. Its player is fetched per index, URL and item.
 */
@Composable
fun EmbeddedVideoPlayer(url: String, index: Int, videoContent: VideoContent, currentItem: CreatorVideoVM?) {
    val subtitleVm = remember(currentItem) { SubtitlesVM() }
    val exoPlayer =
        remember(index, url, currentItem) {
            videoContent.screenController.getPlayerForEmbeddedPlayer(
                index,
                url,
            ).apply {
                currentItem?.let { video -> creatorVideos = listOf(video) }
            }
        }
    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current

    val videoWidth = currentItem?.mediaObject?.typeProperties?.width ?: 0
    val videoHeight = currentItem?.mediaObject?.typeProperties?.height ?: 0

    val (width, height) =
        remember(windowInfo.containerSize, density, videoWidth, videoHeight) {
            val screenWidthPx = windowInfo.containerSize.width
            val screenWidthDp = with(density) { screenWidthPx.toDp() }

            val videoHeightDp =
                if (videoWidth > 0 && videoHeight > 0) {
                    // If we have actual video dimensions, calculate the aspect ratio
                    // screenWidth / (videoWidth/videoHeight) = screenWidth * videoHeight/videoWidth
                    screenWidthDp * videoHeight / videoWidth
                } else {
                    // Fallback to standard 5:7 aspect ratio if no dimensions available
                    val aspectRatio = 5f / 7f
                    screenWidthDp / aspectRatio
                }

            // For example, a 400dp window with no known dimensions gives a 400 by 560dp box.
            screenWidthDp to videoHeightDp
        }
    Box(
        modifier =
            Modifier
                .UiTracking(testTag = "embedded_video", trackingAttrs = mapOf("label" to "Video", "role" to "EmbeddedVideo", "screen" to "EmbeddedVideoPlayer")).height(height)
                .width(width),
        contentAlignment = Alignment.TopStart,
    ) {
        // Same values as computed above, read again inside the box for the player call.
        val videoWidth = currentItem?.mediaObject?.typeProperties?.width ?: 0
        val videoHeight = currentItem?.mediaObject?.typeProperties?.height ?: 0
        LTKVideoPlayer(
            state = exoPlayer,
            playerWidthDp = width,
            playerHeightDp = height,
            nativeVideoWidth = videoWidth,
            nativeVideoHeight = videoHeight,
            initialTransformUri = currentItem?.mediaObject?.mediaCdnUrl,
        )

        val showSubtitles by videoContent.screenController.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle()
        val subtitleText = currentItem?.subtitle?.collectAsState("")?.value ?: ""

        // Subtitle Overlay for embedded mode (only if user has subtitles enabled)
        exoPlayer.exoPlayer?.let { player ->
            if (showSubtitles) {
                SubtitleOverlay(
                    exoPlayer = player,
                    rawSubtitle = subtitleText,
                    modifier =
                        Modifier
                            .UiTracking(testTag = "subtitle-overlay", trackingAttrs = mapOf("role" to "Subtitles", "screen" to "VideoScreen")).align(Alignment.BottomStart)
                            .padding(start = 16.dp, bottom = 16.dp)
                            .fillMaxWidth(0.75f),
                )
            }
        }

        if (currentItem != null) {
            ShowInteractionBar(
                modifier =
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp, bottom = 16.dp),
                currentItem = currentItem,
                moreOptionBottomSheetVM = videoContent.screenController.soundBottomSheetState,
                showAvatarAndFollowOption =
                    false,
            )
        }
    }
    // Loads subtitles once per item, only when the player exists at that moment, and writes them
    // into the item.
    LaunchedEffect(currentItem) {
        exoPlayer.exoPlayer?.let { player ->
            subtitleVm.loadSubtitlesWhenReady(player) { subtitles ->
                currentItem?.setSubtitle(subtitles.orEmpty())
            }
        }
    }
}

/**
 * Plays one video either in place or fullscreen. In fullscreen it hides the system bars and
 * installs a back handler that leaves fullscreen. While composed, it registers a FullscreenManager
 * callback that navigates to the fullscreen screen with the current playback position.
 */
@Composable
fun FullscreenVideoPlayer(
    isFullscreen: Boolean,
    videoUrl: String,
    videoIndex: Int,
    videoContent: VideoContent,
    currentVideo: CreatorVideoVM?,
    modifier: Modifier = Modifier,
) {
    val exoPlayer =
        remember {
            videoContent.screenController.getPlayerForEmbeddedPlayer(
                videoIndex,
                videoUrl,
            ).apply {
                currentVideo?.let { video -> creatorVideos = listOf(video) }
            }
        }

    // hide the system bars while in fullscreen and restore them on exit
    if (isFullscreen) {
        val activity = (LocalContext.current as? Activity)

        SystemBarsEffect(hideForFullscreen = true, isFullscreen = isFullscreen)
        // Inside the fullscreen branch, this effect leaves composition when isFullscreen turns
        // false, which restores orientation and system bars at that point.
        DisposableEffect(Unit) {
            onDispose {
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                activity?.window?.insetsController?.show(android.view.WindowInsets.Type.systemBars())
            }
        }
    }
    val localView = LocalView.current
    DisposableEffect(currentVideo) {
        // The lambda uses the isFullscreen value captured when this effect last started; the
        // effect restarts only when currentVideo changes.
        FullscreenManager.registerFullscreenCallback {
            if (!isFullscreen) {
                // Missing media fields fall back to id 0 and an empty URL.
                videoContent.screenController.navigateToFullscreen(
                    appName = videoContent.name,
                    videoId = currentVideo?.mediaObject?.id ?: 0,
                    videoUrl = currentVideo?.mediaObject?.mediaCdnUrl ?: "",
                    playerPosition = getCurrentPlaybackPosition(videoContent, exoPlayer),
                )
            }
        }

        onDispose {
            FullscreenManager.unregisterFullscreenCallback()
        }
    }

    // The player fills the screen in fullscreen and uses the caller's modifier otherwise; zero
    // video dimensions are passed in both cases.
    LTKVideoPlayer(
        modifier = if (isFullscreen) Modifier.fillMaxSize() else modifier,
        player = exoPlayer,
        doFullScreen = isFullscreen,
        showQualityOptions = true,
        videoWidth = 0,
        videoHeight = 0,
        mediaUrl = currentVideo?.mediaObject?.mediaCdnUrl,
        showSubtitleControls = true,
        showFullscreenButton = false,
    )

    val showSubtitles = videoContent.screenController.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle().value
    val subtitleText = currentVideo?.subtitle?.collectAsState("")?.value ?: ""
    exoPlayer.exoPlayer?.let { player ->
        if (showSubtitles) {
            SubtitleOverlay(
                modifier = Modifier.UiTracking(testTag = "subtitle-overlay", trackingAttrs = mapOf("label" to "Subtitles", "role" to "VideoScreen")),
                exoPlayer = player,
                rawSubtitle = subtitleText,
            )
        }
    }

    if (isFullscreen) {
        // Registered only while fullscreen, so back presses outside fullscreen reach the normal
        // handlers.
        BackHandler {
            exitFullscreenAndResume(
                activity = localView.context as? Activity,
                videoId = currentVideo?.mediaObject?.id ?: 0,
                videoContent = videoContent,
            )
        }
    }
}

/**
 * Full-bleed page for the horizontal feed. The player is sized to the whole window, with the
 * thumbnail suppressible at startup. A top bar holds the progress indicator, author and close
 * button, and a footer overlay sits at the bottom.
 */
@Composable
fun FullBleedVideoScreenHVF(
    playerViewModel: LTKVideoPlayerVM,
    svfViewModel: SwipeVideoFeedViewModel,
    currentItem: CreatorVideoVM?,
    isActivePage: Boolean = true,
    suppressStartupThumbnail: Boolean = false,
) {
    // Use LocalWindowInfo (not LocalConfiguration.current) so the visible size
    // is recomputed whenever the container size changes
    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current
    // Recomputed only when the container size or density changes; 1080x2400 px at density 3 gives
    // 360x800dp.
    val (screenWidthDp, screenHeightDp) =
        remember(windowInfo.containerSize, density) {
            val px = windowInfo.containerSize
            Pair(
                with(density) { px.width.toDp() },
                with(density) { px.height.toDp() }
            )
        }

    // The post's hero image is preferred, then the first thumbnail URL; blank strings count as
    // missing.
    val thumbnailUrl = currentItem?.post?.heroImage?.takeIf { it.isNotBlank() }
        ?: currentItem?.mediaObject?.thumbnails?.firstOrNull()?.mediaCdnUrl?.takeIf { it.isNotBlank() }

    Box(
        modifier = Modifier
            .UiTracking(testTag = "full_bleed_video_hvf", trackingAttrs = mapOf("category" to "Video", "type" to "Screen", "screen" to "FullBleedVideoScreenHVF"))
            .fillMaxSize()
    ) {
        // Video player - full bleed
        key(playerViewModel) {
            // Resolve source dimensions & base video URL for player
            val videoWidth = currentItem?.mediaObject?.typeProperties?.width ?: 0
            val videoHeight = currentItem?.mediaObject?.typeProperties?.height ?: 0
            val baseVideoUrl = currentItem?.mediaObject?.mediaCdnUrl

            LTKVideoPlayer(
                state = playerViewModel,
                playerWidthDp = screenWidthDp,
                playerHeightDp = screenHeightDp,
                isPlayerVisible = isActivePage,
                bleedToEdges = true,
                nativeVideoWidth = videoWidth,
                nativeVideoHeight = videoHeight,
                initialTransformUri = baseVideoUrl,
                thumbnailUrl = if (suppressStartupThumbnail) null else thumbnailUrl
            )
        }

        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top).asPaddingValues())
                .padding(top = 8.dp)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The progress bar appears only once the view model holds an ExoPlayer.
                playerViewModel.exoPlayer?.let {
                    VideoProgressIndicator(
                        player = it,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    currentItem?.let { ShowPostAuthorOverlay(it, false) }
                    Spacer(modifier = Modifier.weight(1f))
                    Image(
                        painter = painterResource(id = R.drawable.ic_close_inverse_vector),
                        contentDescription = stringResource(id = R.string.close),
                        modifier = Modifier
                            .UiTracking(testTag = "img_nav_close", trackingAttrs = mapOf("category" to "Clickable", "type" to "ClickableImage", "screen" to "VideoScreen"))
                            .size(48.dp)
                            .padding(12.dp)
                            .clickable { svfViewModel.closeFullBleedVideoExperience() }
                    )
                }
            }
        }

        // Video footer overlay - bottom
        VideoFooterOverlay(
            displayName = currentItem?.profile?.displayName ?: "",
            timeSincePosted = relativeDate(currentItem?.post?.publishedAt.toString()),
            caption = currentItem?.post?.caption,
            currentItem = currentItem,
            svfViewModel = svfViewModel,
            playerVM = playerViewModel,
            showPostHeader = false,
            modifier = Modifier
                .padding(bottom = 16.dp)
                .align(Alignment.BottomStart),
            isActivePage = isActivePage
        )
    }
}

/**
 * Full-bleed page for the vertical feed. When the referring component is "watch-tab", the back
 * chevron is hidden and the footer is raised above the bottom barrier, with a trailing action
 * rail. Otherwise it shows a back chevron, the standard footer and a progress bar beneath it.
 */
@Composable
fun FullBleedVideoScreenVVF(
    playerViewModel: LTKVideoPlayerVM,
    svfViewModel: SwipeVideoFeedViewModel,
    currentItem: CreatorVideoVM?,
    isActivePage: Boolean = true,
    suppressStartupThumbnail: Boolean = false
) {
    val isMyLTKWatchTab = svfViewModel.referringComponent == "watch-tab"
    // Padding supplied through the composition local, so the watch footer clears whatever sits
    // under it.
    val bottomBarrierPadding = LocalLtkWatchBottomBarrierPadding.current
    Box(
        modifier = Modifier
            .UiTracking(testTag = "full_bleed_video_vvf", trackingAttrs = mapOf("category" to "Video", "elementType" to "Screen", "componentName" to "FullBleedVideoScreenVVF"))
            .fillMaxSize()
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize()
        ) {
            currentItem?.let {
                // Nothing is drawn inside the constraints box when there is no item.
                FullBleedVideoScreen(
                    vm = playerViewModel,
                    currentItem = it,
                    isActivePage = isActivePage,
                    suppressStartupThumbnail = suppressStartupThumbnail
                )
            }
        }

        // Back chevron
        if (!isMyLTKWatchTab) {
            Image(
                painter = painterResource(id = R.drawable.ic_baseline_arrow_back_ios_24),
                contentDescription = stringResource(id = R.string.back),
                modifier = Modifier
                    .UiTracking(testTag = "img_nav_close", trackingAttrs = mapOf("category" to "Clickable", "elementType" to "ClickableImage", "componentName" to "VideoScreen"))
                    .align(Alignment.TopStart)
                    .padding(
                        WindowInsets.safeDrawing
                            .only(WindowInsetsSides.Top)
                            .asPaddingValues()
                    )
                    .padding(start = 24.dp)
                    .clickable {
                        // Back is sent as a feed action rather than closing the full-bleed view
                        // directly.
                        svfViewModel.handleAction(SwipeVideoFeedViewModel.VideoFeedAction.BackToCollector)
                    }
            )
        }

        // Footer overlay
        if (isMyLTKWatchTab) {
            // --- My LTK Watch full-bleed footer ---
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(bottom = bottomBarrierPadding + 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // An empty string stands in when the post or its date is missing, before
                // relativeDate formats it.
                val publishedAt = currentItem?.post?.publishedAt.orEmpty()
                val displayName = currentItem?.profile?.displayName ?: ""
                val relative = relativeDate(publishedAt)
                val caption = currentItem?.post?.caption

                // The watch layout excludes the trailing interaction bar and shows the
                // shop-this-post call to action, with WatchTabFooterActions as the trailing rail.
                VideoFooterOverlay(
                    displayName,
                    relative,
                    caption,
                    currentItem,
                    svfViewModel,
                    playerViewModel,
                    true,
                    excludeTrailingInteractionBar = true,
                    showWatchShopThisPostCta = true,
                    watchTrailingRail = {
                        WatchTabFooterActions(
                            currentItem = currentItem,
                            svfViewModel = svfViewModel,
                            isActivePage = isActivePage
                        )
                    },
                    isActivePage = isActivePage
                )
            }
        } else {
            // --- Standard full-bleed footer ---
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                val publishedAt = currentItem?.post?.publishedAt.orEmpty()
                val displayName = currentItem?.profile?.displayName ?: ""
                val relative = relativeDate(publishedAt)
                val caption = currentItem?.post?.caption

                VideoFooterOverlay(
                    displayName,
                    relative,
                    caption,
                    currentItem,
                    svfViewModel,
                    playerViewModel,
                    true,
                    excludeTrailingInteractionBar = false,
                    showWatchShopThisPostCta = false,
                    isActivePage = isActivePage
                )

                // Only the standard layout adds the progress indicator below the footer, and only
                // once an ExoPlayer exists.
                playerViewModel.exoPlayer?.let { exoPlayer ->
                    VideoProgressIndicator(
                        player = exoPlayer,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                }
            }
        }
    }
}

// Full-bleed hero video player inside a constraints box, and the interaction bar
// overlay shown over the full-bleed video.
@Composable
internal fun FullBleedVideoPlayerContent(
    post: CreatorVideoVM?,
    videoPlayer: LTKVideoPlayerVM?,
    isVisible: Boolean,
    showProgress: Boolean,
    constraintsScope: BoxWithConstraintsScope,
) {
    // The player takes the box's max size. The hero image is requested at the window's pixel
    // width.
    val boxWidth = constraintsScope.maxWidth
    val boxHeight = constraintsScope.maxHeight
    val containerWidth = LocalWindowInfo.current.containerSize.width

    // Prefer the post's hero image, fall back to the first video thumbnail
    val rawHeroUrl = post?.post?.heroImage?.takeIf { it.isNotBlank() }
        ?: post?.mediaObject?.thumbnails?.firstOrNull()?.mediaCdnUrl?.takeIf { it.isNotBlank() }
    // Recomputed only when the source URL or container width changes.
    val heroUrl = remember(rawHeroUrl, containerWidth) {
        rawHeroUrl?.let { NetworkImageHelper.getSizedImageUrl(it, containerWidth) }
    }

    // Video player sized to the full constraints box
    if (videoPlayer == null) return
    // A missing player returns before this point, so nothing is drawn; the hero URL is still
    // computed first.
    key(videoPlayer) {
        LTKVideoPlayer(
            state = videoPlayer,
            playerWidthDp = boxWidth,
            playerHeightDp = boxHeight,
            isPlayerVisible = isVisible,
            bleedToEdges = true,
            nativeVideoWidth = post?.mediaObject?.typeProperties?.width ?: 0,
            nativeVideoHeight = post?.mediaObject?.typeProperties?.height ?: 0,
            initialTransformUri = post?.mediaObject?.mediaCdnUrl,
            thumbnailUrl = if (showProgress) null else heroUrl,
        )
    }
}

private fun closeFullBleedVideo(model: SwipeVideoFeedViewModel) {
    // Delegates to the feed view model.
    model.closeFullBleedVideoExperience()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FullBleedInteractionBar(
    post: CreatorVideoVM?,
    videoFeedViewModel: SwipeVideoFeedViewModel,
    isMuted: Boolean,
) {
    // Draws nothing when there is no post. The isMuted argument is passed through as isActivePage.
    post?.let { creatorVideo ->
        // Offset only by the end-side system bar inset
        Box(
            modifier = Modifier
                .windowInsetsPadding(
                    WindowInsets.systemBars.only(WindowInsetsSides.End)
                )
                // Add padding to move away from the end edge
                .padding(end = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            ShowInteractionBar(
                currentItem = creatorVideo,
                moreOptionBottomSheetVM = videoFeedViewModel.soundBottomSheetState,
                showAvatarAndFollowOption = false,
                watchRailEnhanced = true,
                isActivePage = isMuted,
            )
        }
    }
}

/**
 * Brand-repost page with the player inset to 85 percent of the window width. Its height is set by
 * the brand aspect ratio. Horizontal tap zones seek back, play or pause, and seek forward, and
 * each tap hides the tooltip. Top and footer overlays show the brand, and the top overlay has a
 * close action.
 */
@Composable
fun BrandRepostVideoScreen(
    playerViewModel: LTKVideoPlayerVM,
    svfViewModel: SwipeVideoFeedViewModel,
    currentItem: CreatorVideoVM?,
    brand: Brand,
    isActivePage: Boolean = true
) {
    Box(modifier = Modifier.UiTracking(testTag = "brand_repost_video", trackingAttrs = mapOf("elementType" to "Video", "elementCategory" to "Screen", "elementResource" to "BrandRepostVideoScreen")).fillMaxSize()) {
        val isShowVideoSubtitles by svfViewModel.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle()
        val isTooltipVisible = remember { mutableStateOf(false) }

        val density = LocalDensity.current
        val windowInfo = LocalWindowInfo.current
        // Player is 85% of the window width, height derived from a fixed aspect ratio
        val (videoWidth, videoHeight) = remember(windowInfo.containerSize, density) {
            with(density) {
                // A 400dp window gives a 340dp wide player; the height is that width divided by
                // BRAND_REPOST_VIDEO_ASPECT_RATIO.
                val width = windowInfo.containerSize.width.toDp() * 0.85f
                Pair(width, width / LTKVideoPlayerVM.BRAND_REPOST_VIDEO_ASPECT_RATIO)
            }
        }
        // A method reference, so the close action always calls this view model's close method.
        val fn = svfViewModel::closeFullBleedVideoExperience

        // Composed first, so the player area and overlays drawn later sit above it.
        BrandRepostTooltipOverlay(show = isTooltipVisible.value)

        // Player layer with zone-based tap handling
        val videoAreaModifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 36.dp)
            .align(Alignment.Center)

        // Tap handling covers the full-width padded area, not only the player's own bounds.
        Box(
            modifier = videoAreaModifier.handleTapByHorizontalZones(
                onLeftTap = { playerViewModel.seekBackward(LTKVideoPlayerVM.DEFAULT_SEEK_STEP_MS); isTooltipVisible.value = false },
                onCenterTap = { playerViewModel.playPause(); isTooltipVisible.value = false },
                onRightTap = { playerViewModel.seekForward(LTKVideoPlayerVM.DEFAULT_SEEK_STEP_MS); isTooltipVisible.value = false }
            )
        ) {
            BrandRepostPlayerSection(
                playerViewModel,
                currentItem,
                isShowVideoSubtitles,
                isActivePage,
                Modifier
                    .width(videoWidth)
                    .height(videoHeight)
                    .align(Alignment.Center),
                videoWidth,
                videoHeight
            )
        }

        BrandRepostTopOverlay(
            brand = brand,
            playerViewModel = playerViewModel,
            currentItem = currentItem,
            onClose = fn,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top).asPaddingValues())
        )
        BrandRepostFooterOverlay(
            brand,
            currentItem,
            playerViewModel,
            svfViewModel,
            Modifier
                .padding(bottom = 16.dp)
                .align(Alignment.BottomStart)
        )
    }
}

/**
 * Brand repost tap handlers. A side tap while the toggle is shown hides it and resumes playback
 * before moving; the toggle flips its shown state and plays or pauses.
 */
private fun brandRepostLeftTap(vm: LTKVideoPlayerVM, toggled: MutableState<Boolean>) {
    if (toggled.value) {
        toggled.value = false
        vm.exoPlayer?.play()
    }
    // Runs after any resume above, so the move happens with playback already restarted.
    vm.onLeftTap()
}

private fun brandRepostPlayToggle(vm: LTKVideoPlayerVM, toggled: MutableState<Boolean>) {
    // The shown state flips before play or pause, so false becomes true together with the playback
    // toggle.
    toggled.value = !toggled.value
    vm.playOrPause()
}

private fun brandRepostRightTap(vm: LTKVideoPlayerVM, toggled: MutableState<Boolean>) {
    if (toggled.value) {
        toggled.value = false
        vm.exoPlayer?.play()
    }
    // Same order as the left tap: hide, resume, then move.
    vm.onRightTap()
}

/**
 * Chooses the pager by swipeMode, where "horizontal" gives the horizontal pager and any other
 * value the vertical one. It shows the animated logo loader while the creator list is empty.
 */
@Composable
fun SwipeableFullBleedVideoScreen(
    viewModel: SwipeVideoFeedViewModel,
    pagerController: VideoPlayerPoolViewModel,
    swipeMode: String,
) {
    val flowData = viewModel.allCreatorsVideos.collectAsState()
    // Remembered empty flow used while allCreatorsVideos is null, keeping the loader on screen.
    val emptyCreatorsFlow = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(ArrayList()) }
    val creatorsFlowToUse = flowData.value?.creators ?: emptyCreatorsFlow
    val swipeableCreators by creatorsFlowToUse.collectAsState()

    if (swipeableCreators.isNotEmpty()) {
        if (swipeMode == "horizontal")
            HorizontalVideoPagerScreen(viewModel, pagerController)
        else
            VerticalVideoPagerScreen(viewModel, pagerController)
    } else {
        CenterScreenLtkLogoComposable(
            animate = true,
            backgroundColor = Color.Transparent,
            asset = "LTK_logo_loader_white.json",
            showLtkImage = false,
            speed = 3F
        ) {
            Modifier.fillMaxSize().background(Color.Transparent)
        }
    }
}

/**
 * Read-only shortcuts that return the wrapped State value.
 */
private val State<Pair<Int, Int>>.indexPair: Pair<Int, Int> get() = value

private val State<List<SingleCreatorVideosFlow>>.horizontalFlows: List<SingleCreatorVideosFlow> get() = value
private val State<List<CreatorVideoVM>>.horizontalVideos: List<CreatorVideoVM> get() = value
private val State<List<SingleCreatorVideosFlow>>.verticalFlows: List<SingleCreatorVideosFlow> get() = value
private val State<List<CreatorVideoVM>>.verticalVideos: List<CreatorVideoVM> get() = value

/**
 * Ties the player view model's inline cleanup, together with the subtitle loader, to this effect's
 * disposal.
 */
private fun DisposableEffectScope.inlineVideoPlayerDisposable(vm: LTKVideoPlayerVM, subtitlesVM: SubtitlesVM): DisposableEffectResult {
    return onDispose { vm.onDisposeInlineVideoPlayer(subtitlesVM) }
}

/**
 * Returns the requested page unchanged.
 */
private fun horizontalPagerIndex(requestedPage: Int): Int = requestedPage

private fun verticalPagerIndex(requestedPage: Int): Int = requestedPage

/**
 * Resume happens only when both are true; for example (true, false) returns false, and the player
 * is not restarted.
 */
fun shouldResumeInlinePlayback(resumePlaybackWhenActive: Boolean, isActuallyActive: Boolean): Boolean =
    resumePlaybackWhenActive && isActuallyActive

/**
 * Request 0 is never handled. Request 5 after last-handled 5 is skipped. Request 6 is handled only
 * if at least one page exists.
 */
fun shouldHandleScrollToFirstRequest(request: Long, lastHandledRequest: Long, pageCount: Int): Boolean =
    request > 0L && request != lastHandledRequest && pageCount > 0

/**
 * True only while handed off and the full-bleed player is not active, such as after full bleed
 * closes with the handoff still set.
 */
fun shouldRebuildHandedOffInlinePlayer(isHandedOff: Boolean, fullBleedActive: Boolean): Boolean =
    isHandedOff && !fullBleedActive

/**
 * Allows one rebuild per episode: a true signal with no rebuild yet returns true, and once the
 * episode flag is set it returns false.
 */
fun shouldRunEpisodeRebuild(rebuildSignal: Boolean, alreadyRebuiltThisEpisode: Boolean): Boolean =
    rebuildSignal && !alreadyRebuiltThisEpisode
