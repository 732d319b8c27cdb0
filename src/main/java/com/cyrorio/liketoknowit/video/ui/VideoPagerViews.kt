/*
 * Compose pieces of the video pager: covers and thumbnails, loading and error pages, and the
 * players of the vertical and horizontal feeds. A page's swipe progress is derived from the
 * PagerState and drives VideoPageThumbnail's fade. currentPostThumbnailUrl reads the feed's
 * playing index as a page and video pair. VideoPlayerView gets a pool player for one page's
 * playlist, makes the active page the committed page and current video, and pauses on screen stop.
 * RenderVideoPlayer turns activity and user pause into onResume or onPause calls, and
 * DoubleTapLikeHeart follows a player's like counter.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.Player
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolViewModel
import kotlin.math.abs
import kotlinx.coroutines.delay
import models.flows.video.flows.SingleCreatorVideosFlow
import models.flows.video.viewmodels.CreatorVideoVM
import timber.log.Timber

/** Log of the video pool's user gestures. */
object VideoPlayerPoolLog {
    fun userGesture(gesture: String) {
        // Debug level under one tag, so all gestures can be filtered together; nothing is written
        // unless a Timber tree is planted.
        Timber.tag("VideoPlayerPool").d("gesture %s", gesture)
    }
}

/** A [Box] for a pager page; the page's tracking and gestures come in through [modifier]. */
@Composable
fun UiBox(
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit
) {
    Box(modifier = modifier, contentAlignment = contentAlignment, content = content)
}

/**
 * How far [page] is through a swipe: 0 to 1 while it moves in or out next to the current page,
 * -1 while it rests (fully shown or fully off screen).
 */
@Composable
fun rememberPageTransitionProgress(pagerState: PagerState, page: Int): State<Float> =
    remember(pagerState, page) {
        // derivedStateOf follows the pager's page and offset but tells readers only when the
        // computed value changes, and remember keeps one such state per pager and page.
        derivedStateOf {
            // Signed distance of this page from the pager's position: currentPage 3 at offset 0.25
            // puts page 3 at 0.25 and page 4 at 0.75 (abs of -0.75).
            val distance = abs((pagerState.currentPage - page) + pagerState.currentPageOffsetFraction)
            // Distance 0 is the resting current page and 1 or more is off screen, both -1;
            // otherwise page 3 above gets 0.75 and page 4 gets 0.25.
            if (distance <= 0f || distance >= 1f) -1f else 1f - distance
        }
    }

/** Thumbnail of the video the creator on [page] shows now: the playing one on that page, else the first. */
fun currentPostThumbnailUrl(
    viewModel: SwipeVideoFeedViewModel,
    page: Int,
    creator: SingleCreatorVideosFlow
): String? {
    // The playing index is a page and a video index; the video index is used only when its page is
    // this one.
    val playing = viewModel.currentPlayingIndex.value
    val videoIndex = if (playing?.first == page) playing.second else 0
    val videos = creator.videoFeeds
    // An index past the list's end falls back to the first video: playing (2, 3) on page 2 with
    // two videos gives video 0, and no videos at all gives null.
    return (videos.getOrNull(videoIndex) ?: videos.firstOrNull())?.videoThumbnailUrl
}

/** The cover's image URL; a missing one is empty, so the cover shows its plain backdrop. */
fun renderableCoverThumbnailUrl(thumbnailUrl: String?): String = thumbnailUrl?.trim().orEmpty()

/**
 * Full-size thumbnail laid over a page while it moves, so the swipe shows the image instead of a
 * blank player surface. [onRendered] runs once the image is drawn (or has failed to load).
 */
@Composable
fun InlineScrollThumbnailShield(
    thumbnailUrl: String,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    onRendered: () -> Unit = {}
) {
    // Black underneath, so a slow or missing image leaves a black page rather than what lies
    // behind it.
    Box(modifier = modifier.fillMaxSize().background(Color.Black)) {
        if (thumbnailUrl.isBlank()) {
            // With no URL there is nothing to wait for, so onRendered runs once, right after this
            // first composes.
            LaunchedEffect(Unit) { onRendered() }
        } else {
            // Failure also calls onRendered, so a caller waiting on the shield is released even by
            // a broken URL.
            AsyncImage(
                model = thumbnailUrl,
                contentDescription = contentDescription,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
                onSuccess = { onRendered() },
                onError = { onRendered() }
            )
        }
    }
}

/** The post's thumbnail under its player, seen until the video draws its first frame. */
@Composable
fun ChainedPostThumbnail(
    thumbnailUrl: String?,
    contentDescription: String? = null,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.fillMaxSize().background(Color.Black)) {
        // A null or blank URL leaves only the black box.
        if (!thumbnailUrl.isNullOrBlank()) {
            AsyncImage(
                model = thumbnailUrl,
                contentDescription = contentDescription,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/** Shown for a page the feed has no post for. */
@Composable
fun ChainedPostErrorCard(message: String, modifier: Modifier = Modifier) {
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Text(
            text = message,
            color = Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(24.dp)
        )
    }
}

/** Black page with a spinner while a page's player is not there yet. */
@Composable
fun VideoPageLoadingState(modifier: Modifier = Modifier) {
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Color.White)
    }
}

/** The page's thumbnail, shown while the page moves and faded out once it rests. */
@Composable
fun VideoPageThumbnail(
    page: Int,
    pagerState: PagerState,
    thumbnailUrl: String,
    modifier: Modifier = Modifier
) {
    val progress by rememberPageTransitionProgress(pagerState, page)
    // A resting page gets no thumbnail at all.
    if (progress < 0f) return
    // Alpha is 1 - progress: as the offset rises from 0 to 1 the incoming page's thumbnail fades
    // from 1 to 0 while the outgoing page's rises from 0 to 1; at offset 0.25 page 4 shows 0.75
    // and page 3 shows 0.25.
    AsyncImage(
        model = thumbnailUrl,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier.alpha(1f - progress)
    )
}

/** Thumbnail with a spinner over it while the first video of the screen starts. */
@Composable
fun VideoPlayerThumbnailLoadingOverlay(
    thumbnailUrl: String?,
    isLoading: Boolean,
    modifier: Modifier = Modifier
) {
    // Not loading: nothing is composed, not even the black box.
    if (!isLoading) return
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        if (!thumbnailUrl.isNullOrBlank()) {
            AsyncImage(
                model = thumbnailUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
        // Drawn after the image, so the Box stacks the spinner on top.
        CircularProgressIndicator(color = Color.White)
    }
}

/**
 * One vertical-feed page at full size: the player with the full-bleed footer of [svfViewModel]'s
 * feed (creator, date, caption, products). It plays while the page is active and the user has not
 * paused it; [onResume] and [onPause] report those changes.
 */
@Composable
fun RenderVideoPlayer(
    player: LTKVideoPlayerVM,
    creatorViewModel: SingleCreatorVideosFlow,
    isActivePage: Boolean,
    onSkipClicked: () -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    isUserPaused: Boolean,
    modifier: Modifier = Modifier,
    svfViewModel: SwipeVideoFeedViewModel,
) {
    val videos by creatorViewModel.videos.collectAsState()
    // Each new video list is pushed into the player, and a new player gets the current list.
    LaunchedEffect(player, videos) { player.creatorVideos = videos }
    val shouldPlay = isActivePage && !isUserPaused
    // Runs on first composition too, so every page reports onResume or onPause at once, then again
    // on each change of shouldPlay.
    LaunchedEffect(shouldPlay) {
        if (shouldPlay) onResume() else onPause()
    }
    // The player moves on to the next page by itself at the end of its playlist.
    LaunchedEffect(player) { player.onNextPage = onSkipClicked }
    Box(modifier = modifier) {
        // Only the creator's first video is handed to the full-bleed screen.
        FullBleedVideoScreenVVF(player, svfViewModel, videos.firstOrNull(), shouldPlay)
    }
}

/**
 * The player of one horizontal-feed page: the page creator's videos as one playlist from the
 * pool. The page is active while it holds the playing index (or, before anything played, while
 * it is the feed's launch page); an active page becomes the pool's committed page and plays
 * unless continuous playback is paused. [onPlayerReady] runs at its first rendered frame, and a
 * double-tap like shows a heart over the video.
 */
@Composable
fun VideoPlayerView(
    videoPlayerViewModel: VideoPlayerPoolViewModel,
    pagePlaybackViewModel: SwipeVideoFeedViewModel,
    page: Int,
    currentActiveIndex: Pair<Int, Int>?,
    onPlayerReady: () -> Unit,
    isContinuousPlaybackPaused: () -> Boolean,
    onDoubleTapLike: () -> Unit,
    modifier: Modifier = Modifier,
    lifecycleOwner: LifecycleOwner? = null
) {
    val owner = lifecycleOwner ?: LocalLifecycleOwner.current
    val allCreators by pagePlaybackViewModel.allCreatorsVideos.collectAsState()
    // No creator at this page: the page composes nothing, as it also does below when none of its
    // videos has a usable URL.
    val creator = allCreators?.creators?.value?.getOrNull(page) ?: return
    val videos by creator.videos.collectAsState()
    // Videos without a media object or with a blank CDN URL are dropped, so three videos with one
    // lacking media make a two-item playlist.
    val urls = videos.mapNotNull { it.mediaObject?.mediaCdnUrl?.takeIf { url -> url.isNotBlank() } }
    if (urls.isEmpty()) return

    // Remembered per page and URL list, so an equal list keeps the same pool player and a changed
    // one asks the pool again; creatorVideos is written only at that point.
    val player = remember(page, urls) {
        videoPlayerViewModel.getPlayerForHorizontalFeed(page, urls) {}
            .also { it.creatorVideos = videos }
    }
    LaunchedEffect(player) {
        bindPagePlaylistCallbacks(player, pagePlaybackViewModel, page)
    }
    // Active when it holds the playing index, such as (4, 1) on page 4, or when the index is null
    // and this is the launch page.
    val isActive = currentActiveIndex?.first == page ||
        (currentActiveIndex == null && page == pagePlaybackViewModel.launchIndex)
    // Runs on each change of isActive, first composition included; only becoming active does
    // anything, and losing it leaves the committed page as it was.
    LaunchedEffect(isActive) {
        if (isActive) {
            videoPlayerViewModel.setCommittedPage(page)
            pagePlaybackViewModel.setCurrentVideo(player)
        }
    }
    // The pause check is a lambda called during composition, so it is evaluated again on every
    // recomposition of this page.
    val shouldPlay = isActive && !isContinuousPlaybackPaused()

    // Keyed on the ExoPlayer too, so when the player holds a different one at a later
    // recomposition the listener moves to it; onDispose removes it from the very instance it was
    // added to.
    DisposableEffect(player, player.exoPlayer) {
        val exoPlayer = player.exoPlayer
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() {
                onPlayerReady()
            }
        }
        exoPlayer?.addListener(listener)
        onDispose { exoPlayer?.removeListener(listener) }
    }
    DisposableEffect(owner, player) {
        // A stopped screen pauses the page; it plays again through the player's own visibility
        // checks once the screen is back.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) player.exoPlayer?.pause()
        }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }

    // Native size and starting URL come from the first video; an unknown size goes in as 0.
    val video = videos.firstOrNull()
    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current
    Box(modifier = modifier) {
        with(density) {
            // The window's container size in pixels is turned into dp with the current density, so
            // the player is sized to the whole window rather than to this Box.
            LTKVideoPlayer(
                state = player,
                playerWidthDp = windowInfo.containerSize.width.toDp(),
                playerHeightDp = windowInfo.containerSize.height.toDp(),
                isPlayerVisible = shouldPlay,
                bleedToEdges = true,
                nativeVideoWidth = video?.mediaObject?.typeProperties?.width ?: 0,
                nativeVideoHeight = video?.mediaObject?.typeProperties?.height ?: 0,
                initialTransformUri = video?.mediaObject?.mediaCdnUrl,
                thumbnailUrl = null
            )
        }
        // Composed after the player, so the heart is drawn centred over the video.
        DoubleTapLikeHeart(player, onDoubleTapLike, Modifier.align(Alignment.Center))
    }
}

/** A heart that fades out over the video after each double-tap like of [player]. */
@Composable
private fun DoubleTapLikeHeart(player: LTKVideoPlayerVM, onShown: () -> Unit, modifier: Modifier) {
    val likes by player.doubleTapLikes.collectAsState()
    var visible by remember { mutableStateOf(false) }
    // The like count at the first composition for this player; only counts above it show the
    // heart, so an existing count does not flash it on entry.
    val initialLikes = remember(player) { likes }
    // Each new count restarts this effect and cancels the pending delay, so rapid likes keep the
    // heart up until 700 ms after the last, with onShown called for each.
    LaunchedEffect(likes) {
        if (likes > initialLikes) {
            visible = true
            onShown()
            delay(700L)
            visible = false
        }
    }
    // Fades in and out over 250 ms; the Icon leaves the composition once alpha is back at 0.
    val alpha by animateFloatAsState(targetValue = if (visible) 1f else 0f, animationSpec = tween(250), label = "double_tap_like")
    if (alpha > 0f) {
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            tint = Color.White,
            modifier = modifier.size(96.dp).alpha(alpha)
        )
    }
}

/** The full-bleed player of one vertical-feed post, filling the box it is placed in. */
@Composable
fun FullBleedVideoScreen(
    vm: LTKVideoPlayerVM,
    currentItem: CreatorVideoVM,
    isActivePage: Boolean,
    suppressStartupThumbnail: Boolean = false
) {
    // BoxWithConstraints hands its own scope to the content as constraintsScope, and
    // suppressStartupThumbnail is passed on as showProgress.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        FullBleedVideoPlayerContent(
            post = currentItem,
            videoPlayer = vm,
            isVisible = isActivePage,
            showProgress = suppressStartupThumbnail,
            constraintsScope = this
        )
    }
}

/** The action rail at the end of the watch tab's footer: the post's interaction bar. */
@Composable
fun WatchTabFooterActions(
    currentItem: CreatorVideoVM?,
    svfViewModel: SwipeVideoFeedViewModel,
    isActivePage: Boolean
) {
    if (currentItem == null) return
    // The feed's soundBottomSheetState is what the bar gets as its more-options sheet.
    ShowInteractionBar(
        currentItem = currentItem,
        moreOptionBottomSheetVM = svfViewModel.soundBottomSheetState,
        watchRailEnhanced = true,
        isActivePage = isActivePage
    )
}
