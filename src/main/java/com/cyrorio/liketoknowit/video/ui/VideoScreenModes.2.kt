package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cyrorio.liketoknowit.compose.fullscreenvideo.applyCubeRotationEffect
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolRegistry
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.video.flows.SingleCreatorVideosFlow
import models.flows.video.viewmodels.CreatorVideoVM

/** Render one page of the horizontal pager. */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
internal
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

    val pageModel = horizontalPagerContent.getOrNull(page)
    val profileType = (pageModel as? SingleCreatorDailyDropsFlow)?.dailyDrop?.value?.profileType
    // A page with no model falls back to the shared pagerVideos flow.
    val pageVideos by (pageModel?.videos ?: pagerVideos).collectAsState()
    // Only the page named in currentVideoPosition starts at its saved index; every other page
    // starts at 0. For example, (2, 5) gives 5 on page 2 and 0 on page 3.
    val initialVideoIndex = remember(currentVideoPosition, page) {
        if (currentVideoPosition?.first == page) currentVideoPosition?.second else 0
    }
    // An index past the end of pageVideos yields a null video rather than throwing.
    val video = pageVideos.getOrNull(initialVideoIndex ?: 0)

    val videoUrls = pageVideos.mapNotNull { it.mediaObject?.mediaCdnUrl }
    // Kept per page so it survives recomposition; raising it changes the key below and forces a
    // new player for this page.
    val mediaPlayerKeyState = remember(page) { mutableStateOf(0) }
    val mediaPlayerKey = horizontalVideoPagerIndex(mediaPlayerKeyState)
    // Also recompose when profileType resolves, so brand-repost routing takes effect
    // even when the page is on screen at launch.
    val videoPlayerVM = remember(page, profileType, videoUrls, mediaPlayerKey) {
        // The page's old player is cleared before a new one is taken, so each page holds one
        // player at a time.
        videoPlayerPoolViewModel.clearViewModel(page)
        if (profileType == "brand") {
            videoPlayerPoolViewModel.getPlayerForBrandRepostHorizontalFeed(page, videoUrls) {
                horizontalVideoPagerScopeLaunch(scope, pagerState)
            }
        } else {
            videoPlayerPoolViewModel.getPlayerForHorizontalFeed(page, videoUrls) {
                horizontalVideoPagerScopeLaunchAlt(scope, pagerState)
            }
        }.apply { setCreatorVideos(pageVideos) }
    }

    LaunchedEffect(videoPlayerVM) {
        setCurrentVideo(videoPlayerVM)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // A new lifecycle owner or page registers a fresh observer and a fresh stop flag.
    DisposableEffect(lifecycleOwner, page) {
        horizontalVideoPagerLifecycleEffect(lifecycleOwner, videoPlayerPoolViewModel, mediaPlayerKeyState, this)
    }

    val modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .applyCubeRotationEffect(page, pagerState)

    Box(modifier = modifier) {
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

private fun horizontalVideoPagerIndex(state: MutableState<Int>): Int {
    return state.value
}

private fun horizontalVideoPagerSetIndex(state: MutableState<Int>, value: Int) {
    state.value = value
}

internal fun horizontalVideoPagerScopeLaunch(scope: CoroutineScope, state: PagerState) {
    scope.launch {
        state.animateScrollToPage(state.currentPage + 1)
    }
}

internal fun horizontalVideoPagerScopeLaunchAlt(scope: CoroutineScope, state: PagerState) {
    scope.launch {
        state.animateScrollToPage(state.currentPage + 1)
    }
}

internal fun horizontalVideoPagerLifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    model: VideoPlayerPoolViewModel,
    state: MutableState<Int>,
    effectScope: DisposableEffectScope
): DisposableEffectResult {
    // A one-element array works as a mutable flag the observer lambda can capture; each effect
    // gets its own.
    val wasStopped = BooleanArray(1)
    val observer = LifecycleEventObserver { owner, event ->
        horizontalVideoPagerLifecycleEvent(wasStopped, model, state, owner, event)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return object : DisposableEffectResult {
        override fun dispose() {
            // Removing the observer means a page that leaves the composed window no longer bumps
            // its key.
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
    when (event) {
        Lifecycle.Event.ON_STOP -> {
            // A stop only records the flag; the player is rebuilt on the next resume.
            wasStopped[0] = true
            return
        }
        Lifecycle.Event.ON_RESUME -> {
            // Runs on every resume, not only after a stop, and throws ClassCastException if the
            // model is not a ReleasablePool.
            VideoPlayerPoolRegistry.setActive(model as VideoPlayerPoolRegistry.ReleasablePool)
            if (wasStopped[0]) {
                wasStopped[0] = false
                horizontalVideoPagerSetIndex(state, horizontalVideoPagerIndex(state) + 1)
            }
        }
        else -> {}
    }
}
