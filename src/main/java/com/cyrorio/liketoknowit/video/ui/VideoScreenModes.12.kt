package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.cyrorio.liketoknowit.compose.loading.CenterScreenLtkLogoComposable
import com.cyrorio.liketoknowit.compose.video.viewmodels.SubtitlesVM
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolViewModel
import kotlin.Pair
import kotlinx.coroutines.flow.MutableStateFlow
import models.flows.video.flows.SingleCreatorVideosFlow
import models.flows.video.viewmodels.CreatorVideoVM

/**
 * Brand repost tap handlers. A side tap while the toggle is shown hides it and resumes playback
 * before moving; the toggle flips its shown state and plays or pauses.
 */
private fun brandRepostLeftTap(vm: LTKVideoPlayerVM, toggled: MutableState<Boolean>) {
    // A side tap while the toggle is shown hides it and resumes playback before moving.
    if (toggled.value) {
        toggled.value = false
        vm.exoPlayer?.play()
    }
    vm.onLeftTap()
}

private fun brandRepostPlayToggle(vm: LTKVideoPlayerVM, toggled: MutableState<Boolean>) {
    toggled.value = !toggled.value
    vm.playOrPause()
}

private fun brandRepostRightTap(vm: LTKVideoPlayerVM, toggled: MutableState<Boolean>) {
    if (toggled.value) {
        toggled.value = false
        vm.exoPlayer?.play()
    }
    vm.onRightTap()
}

@Composable
fun SwipeableFullBleedVideoScreen(
    viewModel: SwipeVideoFeedViewModel,
    pagerController: VideoPlayerPoolViewModel,
    swipeMode: String,
) {
    val flowData = viewModel.allCreatorsVideos.collectAsState()
    // Remembered so the fallback keeps the same flow across recompositions and collectAsState does
    // not resubscribe to a new one each time.
    val emptyCreatorsFlow = remember { MutableStateFlow<List<SingleCreatorVideosFlow>>(ArrayList()) }
    // A null state value or null creators falls back to the empty list, so the loader is shown.
    val creatorsFlowToUse = flowData.value?.creators ?: emptyCreatorsFlow
    val swipeableCreators by creatorsFlowToUse.collectAsState()

    if (swipeableCreators.isNotEmpty()) {
        // Only the exact string "horizontal" selects the horizontal pager; any other value,
        // including an empty string or different casing, gives vertical.
        if (swipeMode == "horizontal")
            HorizontalVideoPagerScreen(viewModel, pagerController)
        else
            VerticalVideoPagerScreen(viewModel, pagerController)
    } else {
        CenterScreenLtkLogoComposable(
            showLoader = true,
            backgroundColor = Color.Transparent,
            ltkIconLottie = "LTK_logo_loader_white.json",
            isSemiTransparent = false,
            alpha = 3F
        ) {
            Modifier.fillMaxSize().background(Color.Transparent)
        }
    }
}

private val State<Pair<Int, Int>>.indexPair: Pair<Int, Int> get() = value

private val State<List<SingleCreatorVideosFlow>>.horizontalFlows: List<SingleCreatorVideosFlow> get() = value
private val State<List<CreatorVideoVM>>.horizontalVideos: List<CreatorVideoVM> get() = value
private val State<List<SingleCreatorVideosFlow>>.verticalFlows: List<SingleCreatorVideosFlow> get() = value
private val State<List<CreatorVideoVM>>.verticalVideos: List<CreatorVideoVM> get() = value

private fun DisposableEffectScope.inlineVideoPlayerDisposable(vm: LTKVideoPlayerVM, subtitlesVM: SubtitlesVM): DisposableEffectResult {
    return onDispose { vm.onDisposeInlineVideoPlayer(subtitlesVM) }
}

private fun horizontalPagerIndex(requestedPage: Int): Int = requestedPage

private fun verticalPagerIndex(requestedPage: Int): Int = requestedPage

fun shouldResumeInlinePlayback(resumePlaybackWhenActive: Boolean, isActuallyActive: Boolean): Boolean =
    resumePlaybackWhenActive && isActuallyActive

/**
 * Zero means no request, and a request equal to the last handled one is skipped, so recomposition
 * never repeats the scroll. For example, request 3 with last handled 3 gives false, and 4 with 3
 * gives true when pages exist.
 */
fun shouldHandleScrollToFirstRequest(request: Long, lastHandledRequest: Long, pageCount: Int): Boolean =
    request > 0L && request != lastHandledRequest && pageCount > 0

/**
 * Rebuild only once full bleed no longer holds the handed-off player.
 */
fun shouldRebuildHandedOffInlinePlayer(isHandedOff: Boolean, fullBleedActive: Boolean): Boolean =
    isHandedOff && !fullBleedActive

/**
 * Runs at most once per episode, even while the signal stays true.
 */
fun shouldRunEpisodeRebuild(rebuildSignal: Boolean, alreadyRebuiltThisEpisode: Boolean): Boolean =
    rebuildSignal && !alreadyRebuiltThisEpisode
