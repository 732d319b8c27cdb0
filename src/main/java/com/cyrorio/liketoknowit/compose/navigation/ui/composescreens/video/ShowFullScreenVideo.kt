/*
 * Shows a full-screen video pager over black and covers it with a startup cover showing a
 * thumbnail of the launch card until the view model reports a first rendered frame. If no frame
 * has arrived after two seconds, a logo loader appears above the cover. A six-second failsafe
 * hides both overlays either way. The overlay flags and their previous values are remembered per
 * expectedDataKey and launch index, so they reset when either changes. Other effects mark trace
 * phases when overlays hide, rewarm the initial player, warm preloaded data, and set full-bleed
 * presence and end the memory guard.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.video

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.memory.FullBleedVideoPresence
import com.cyrorio.liketoknowit.app.memory.VideoTransitionMemoryGuard
import com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions.ShowSwipeableVideoFeed
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.video.debug.ForwardLegTrace
import com.cyrorio.liketoknowit.video.ui.HorizontalVideoPagerScreen
import com.cyrorio.liketoknowit.video.ui.VerticalVideoPagerScreen
import kotlinx.coroutines.delay
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel

/**
 * How long to wait for a first frame before showing the logo loader.
 */
private const val BOOTSTRAP_LOADER_SHOW_DELAY_MS = 2000L
/**
 * Measured from first composition and not restarted on key changes; after this, both overlays are
 * hidden even if no frame has rendered.
 */
private const val BOOTSTRAP_LOADER_FAILSAFE_MS = 6000L

@Composable
fun ShowFullScreenVideo(state: MutableState<SwipeVideoFeedViewModel>, swipeMode: String){
    val firstFrameRendered by state.value.videoContent.firstFrameRendered.collectAsStateWithLifecycle()
    val expectedDataKey = state.value.expectedDataKey
    // Captured once per key, so later changes to launchIndex do not move the thumbnail or the
    // rewarm target.
    val initialCardIndex = remember(expectedDataKey) { state.value.launchIndex }
    // Starts visible only if no frame has rendered yet, so returning to a feed whose video is
    // already drawn skips the cover.
    val showStartupCover = remember(expectedDataKey, initialCardIndex) {
        mutableStateOf(!state.value.videoContent.firstFrameRendered.value)
    }
    val showBootstrapLoader = remember(expectedDataKey, initialCardIndex) {
        mutableStateOf(false)
    }
    // Holds the last seen flag value so trace marks fire only on a true-to-false change, never on
    // an initial false.
    val previousShowStartupCover = remember(expectedDataKey, initialCardIndex) {
        mutableStateOf(showStartupCover.value)
    }
    val previousShowBootstrapLoader = remember(expectedDataKey, initialCardIndex) {
        mutableStateOf(showBootstrapLoader.value)
    }
    val thumbnailUrl = remember(expectedDataKey, initialCardIndex) {
        // Takes the first video of the creator at the launch index, from the swipeable feed state
        // first and otherwise from allCreatorsVideos; getOrNull yields null for an out-of-range
        // index, leaving the cover plain black.
        state.value.swipeableVideoFeedState?.flow?.creators?.value?.getOrNull(initialCardIndex)?.videos?.value?.firstOrNull()
            ?: state.value.allCreatorsVideos.value?.creators?.value?.getOrNull(initialCardIndex)?.videos?.value?.firstOrNull()
    }
    val thumbnailHeroUrl = remember(thumbnailUrl) {
        // Uses the post's hero image when it is not blank, otherwise the first nonblank thumbnail
        // CDN URL.
        thumbnailUrl?.post?.heroImage?.takeIf { it.isNotBlank() }
            ?: thumbnailUrl?.mediaObject?.thumbnails?.firstOrNull()?.mediaCdnUrl?.takeIf { it.isNotBlank() }
    }
    val screenWidth = LocalWindowInfo.current.containerSize.width
    // Requests an image sized to the window's container width in pixels.
    val thumbnailModel = remember(thumbnailHeroUrl, screenWidth) {
        thumbnailHeroUrl?.let { NetworkImageHelper.getSizedImageUrl(it, screenWidth) }
    }
    LaunchedEffect(showStartupCover.value) {
        if (previousShowStartupCover.value && !showStartupCover.value) {
            ForwardLegTrace.mark(ForwardLegTrace.Phase.STARTUP_COVER_HIDDEN)
            ForwardLegTrace.mark(ForwardLegTrace.Phase.NAV_END)
        }
        previousShowStartupCover.value = showStartupCover.value
    }
    LaunchedEffect(expectedDataKey, initialCardIndex) {
        // Marks NAV_END for a key change where the cover is already hidden and a frame is drawn,
        // since the cover-hidden path above never runs then.
        if (firstFrameRendered && !showStartupCover.value) {
            ForwardLegTrace.mark(ForwardLegTrace.Phase.NAV_END)
        }
    }
    LaunchedEffect(showBootstrapLoader.value) {
        if (previousShowBootstrapLoader.value && !showBootstrapLoader.value) {
            ForwardLegTrace.mark(ForwardLegTrace.Phase.BOOTSTRAP_LOADER_HIDDEN)
        }
        previousShowBootstrapLoader.value = showBootstrapLoader.value
    }
    // The first frame ends the memory guard and hides both overlays; the cover then fades out over
    // the video.
    LaunchedEffect(firstFrameRendered) {
        if (firstFrameRendered) {
            VideoTransitionMemoryGuard.end()
            showBootstrapLoader.value = false
            showStartupCover.value = false
        }
    }
    LaunchedEffect(expectedDataKey, initialCardIndex) {
        delay(BOOTSTRAP_LOADER_SHOW_DELAY_MS)
        // The delegated state is read after the delay, so a frame that arrived during the wait
        // keeps the loader hidden; a key change restarts the timer.
        if (!firstFrameRendered) {
            showBootstrapLoader.value = true
        }
    }
    LaunchedEffect(expectedDataKey, initialCardIndex) {
        ShowSwipeableVideoFeed.rewarmInitialPlayerIfNeeded(
            state.value,
            swipeMode,
            initialCardIndex
        )
    }

    // Warm preloaded data once, after a short delay.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once while the screen stays composed and uses whatever
        // expectedDataKey holds after 400 ms; a null key skips it.
        delay(400)
        state.value.expectedDataKey?.let {
            state.value.getSvfStatePreloadedData(it)
        }
    }

    LaunchedEffect(Unit) {
        delay(BOOTSTRAP_LOADER_FAILSAFE_MS)
        showBootstrapLoader.value = false
        showStartupCover.value = false
        VideoTransitionMemoryGuard.end()
    }

    // Presence stays active while this screen is composed; leaving also ends the memory guard in
    // case no frame or failsafe did.
    DisposableEffect(Unit) {
        FullBleedVideoPresence.setActive(true)
        onDispose {
            FullBleedVideoPresence.setActive(false)
            VideoTransitionMemoryGuard.end()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // Any value other than "horizontal" selects the vertical pager.
        if (swipeMode == "horizontal") {
            HorizontalVideoPagerScreen(state.value, state.value.videoContent.screenController, Modifier, showStartupCover.value)
        } else {
            VerticalVideoPagerScreen(state.value, state.value.videoContent.screenController, Modifier, 0, showStartupCover.value)
        }
        // Declared after the pager inside the Box, so the cover draws on top of it.
        AnimatedVisibility(
            visible = showStartupCover.value,
            exit = fadeOut()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
            ) {
                // With no usable URL the cover stays a black box.
                if (!thumbnailModel.isNullOrBlank()) {
                    AsyncImage(
                        model = thumbnailModel,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
        // Declared last, so the loader draws above the cover when both are visible.
        AnimatedVisibility(
            visible = showBootstrapLoader.value,
            exit = fadeOut()
        ) {
            FullBleedVideoLoadingLogo()
        }
    }
}

/** LTK logo tinted white, centered in the full available area. */
@Composable
private fun FullBleedVideoLoadingLogo() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.ltk_logo),
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}
