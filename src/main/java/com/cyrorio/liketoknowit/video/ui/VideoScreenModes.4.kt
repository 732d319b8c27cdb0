package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolRegistry
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolViewModel
import kotlinx.coroutines.flow.StateFlow
import models.flows.video.flows.SingleCreatorVideosFlow
import models.flows.video.viewmodels.CreatorVideoVM

@OptIn(ExperimentalFoundationApi::class)
private fun currentPageOf(state: PagerState): Int = state.currentPage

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
    // Only the current page and its immediate neighbours are composed; with current page 5, pages
    // 4, 5 and 6 get a player and every other page returns empty.
    val withinPrefetchRadius =
        listOf(currentPageRef.value - 1, currentPageRef.value, currentPageRef.value + 1).contains(pageIndex)
    if (!withinPrefetchRadius) return

    // Falls back to creatorVideosFlow when allFlows has no entry at this index.
    val pageFlow = allFlows.value.getOrNull(pageIndex)?.videos ?: creatorVideosFlow
    val pageVideos by pageFlow.collectAsState()
    val videoVm = pageVideos.firstOrNull()
    // Empty string when the page has no videos yet.
    val mediaCdnUrl = pageVideos.firstOrNull()?.mediaObject?.mediaCdnUrl ?: ""
    // Bumped when the screen comes back from the background so a fresh player is requested.
    var retryKey by remember(pageIndex) { mutableStateOf(0) }
    // A new pooled player is requested whenever the page, its media URL or retryKey changes.
    val pooledPlayer = remember(pageIndex, mediaCdnUrl, retryKey) {
        videoPlayerPool
            .getPlayerForVerticalFeed(pageIndex, mediaCdnUrl)
            .also { it.setCreatorVideos(pageVideos) }
    }
    LaunchedEffect(Unit) {
        swipeVideoFeedViewModel.installOrUpdatePlayer(pageIndex, pooledPlayer)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, pageIndex) {
        // Local to this effect, so it resets whenever the lifecycle owner or page changes.
        var wentBackground = false
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    VideoPlayerPoolRegistry.setActive(videoPlayerPool)
                    // ON_RESUME also fires on first entry and after a pause without a stop, so a
                    // new player is requested only after an ON_STOP.
                    if (wentBackground) {
                        wentBackground = false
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
        // Removes the observer so it does not outlive this page.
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
