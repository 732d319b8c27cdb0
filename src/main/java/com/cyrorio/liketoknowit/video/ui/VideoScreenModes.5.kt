package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.Player
import coil.compose.AsyncImage
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.app.memory.FullBleedVideoPresence
import com.cyrorio.liketoknowit.compose.gestures.scrollFriendlyClickable
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.viewmodels.SubtitlesVM
import common.extensions.KotlinExtensions
import kotlinx.coroutines.delay
import models.flows.video.viewmodels.CreatorVideoVM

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
    // Keyed on the item, so a new item gets a fresh subtitle loader.
    val subtitlesVM = remember(currentItem) { SubtitlesVM() }
    // These three states are keyed on index and url, so they reset when the slot shows a different
    // video.
    val showTapTransitionCover = remember(index, url) { mutableStateOf(false) }
    val rebuildToken = remember(index, url) { mutableStateOf(0) }
    val rebuiltThisEpisode = remember(index, url) { mutableStateOf(false) }
    // A new rebuild token fetches the freshly rebuilt player from the screen controller.
    val videoPlayerVM = remember(index, url, rebuildToken.value) {
        // The player is always fetched from the screen controller; the creator video is attached
        // only when an item is present.
        videoContent.screenController.getPlayerForInlinePlayer(index, url)
            .also { player ->
                if (currentItem != null) {
                    player.setCreatorVideos(listOf(currentItem))
                }
            }
    }
    val isActive = videoPlayerVM.isActive.collectAsStateWithLifecycle().value
    val isHandedOff = videoPlayerVM.isHandedOff.collectAsStateWithLifecycle().value
    val fullBleedActive = FullBleedVideoPresence.isActive.collectAsStateWithLifecycle().value

    // Rebuild the inline player once per handoff episode when the predicates allow it.
    LaunchedEffect(isHandedOff, fullBleedActive) {
        // Runs at most once per handoff episode, because the flag is checked here and set below.
        if (shouldRunEpisodeRebuild(
                shouldRebuildHandedOffInlinePlayer(isHandedOff, fullBleedActive),
                rebuiltThisEpisode.value,
            )
        ) {
            // Set the flag before rebuilding, so a relaunch within the same episode is skipped.
            rebuiltThisEpisode.value = true
            videoContent.screenController.rebuildInlinePlayer(index, url)
            showTapTransitionCover.value = false
            // Bump the token last, so the player fetched by the remember above is the rebuilt one.
            rebuildToken.value++
        }
    }
    // When a new handoff starts, reset the per-episode flag so the next one can rebuild again.
    LaunchedEffect(isHandedOff) {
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
        if (!showTapTransitionCover.value) return@LaunchedEffect
        // If the cover flag or the handoff state changes during this wait, the effect restarts and
        // this check is skipped.
        delay(500L)
        if (!isHandedOff) {
            showTapTransitionCover.value = false
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, index, url, videoPlayerVM) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val player = videoPlayerVM.exoPlayer
                if (player == null) {
                    // No player on resume means it was released, so rebuild it and clear the
                    // episode flag so a later handoff can rebuild again.
                    videoContent.screenController.rebuildInlinePlayer(index, url)
                    showTapTransitionCover.value = false
                    rebuildToken.value++
                    rebuiltThisEpisode.value = false
                    return@LifecycleEventObserver
                }
                // Buffering while not set to play counts as a stalled player, and any exception
                // from the player counts as dead too.
                val isDead = try {
                    player.playbackState == Player.STATE_BUFFERING && !player.playWhenReady
                } catch (_: Exception) { true }
                if (isDead) {
                    videoContent.screenController.rebuildInlinePlayer(index, url)
                    showTapTransitionCover.value = false
                    rebuildToken.value++
                    rebuiltThisEpisode.value = false
                } else {
                    // A live player keeps its instance and only loses the cover.
                    showTapTransitionCover.value = false
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                // Mute and stop the player, but do not release it here.
                try {
                    val p = videoPlayerVM.exoPlayer
                    p?.volume = 0f
                    p?.playWhenReady = false
                } catch (_: Exception) {
                    // player may have been released by the VM's own lifecycle
                }
                rebuiltThisEpisode.value = false
                // Bump the token so a later composition fetches a player again instead of reusing
                // this one.
                rebuildToken.value++
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current
    // Zero means the size is unknown, which selects the 5:7 fallback below.
    val intrinsicWidth = currentItem?.mediaObject?.typeProperties?.width ?: 0
    val intrinsicHeight = currentItem?.mediaObject?.typeProperties?.height ?: 0

    // Size the box from the video's known dimensions; fall back to a 5:7 portrait box.
    val (videoBoxDpW, videoBoxDpH) = remember(windowInfo.containerSize, density, explicitWidth, intrinsicWidth, intrinsicHeight) {
        val wDp: Dp = explicitWidth
            ?: with(density) { windowInfo.containerSize.width.toDp() }
        // For example, a 1080x1920 video at 360dp wide gives 640dp tall, and the fallback makes
        // 360dp wide into 504dp tall.
        val hDp: Dp = if (intrinsicWidth > 0 && intrinsicHeight > 0) intrinsicHeight * wDp / intrinsicWidth
            else wDp / (5f / 7f)
        wDp to hDp
    }

    Box(
        Modifier.UiTracking(
            "inline_video",
            elementType = "Video",
            componentName = "InlineVideo",
            screenName = "InlineVideoPlayer"
        ).height(videoBoxDpH).width(videoBoxDpW)
    ) {
        // Prefer the post's hero image, then the first thumbnail; blank strings are skipped.
        val heroImage = currentItem?.post?.heroImage?.takeIf { it.isNotBlank() }
            ?: currentItem?.mediaObject?.thumbnails?.firstOrNull()?.mediaCdnUrl?.takeIf { it.isNotBlank() }
        // Keying on the player instance discards the player UI's state when a rebuilt player
        // arrives.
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
        // Drawn after the player, so the cover sits on top of it.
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
            // Blank media ids become null.
            ltk.videoMediaId = item.mediaObject?.id?.let { with(KotlinExtensions) { it.nullIfBlank() } }
            Box(
                Modifier.UiTracking(
                    "video_select_post",
                    elementType = "Clickable",
                    componentName = "ClickableBox",
                    screenName = "VideoScreen"
                )
                    .matchParentSize()
                    .background(Color.Transparent)
                    .then(if (allowClick) {
                        // Raise the cover before opening full bleed, so the inline player is
                        // hidden during the transition.
                        Modifier.scrollFriendlyClickable(onClick = {
                            showTapTransitionCover.value = true
                            videoPlayerVM.openFullBleed(url, currentItem, host, alwaysShowSingleLtkOnTap)
                        })
                    } else Modifier)
            )
        }

        val isSubtitlesVisible = videoContent.screenController.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle()
        // Falls back to an empty string when there is no item or the flow has not emitted yet.
        val subtitleContent = currentItem?.subtitle?.collectAsState("")?.value ?: ""

        // Subtitles are drawn only while a player exists.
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

    // Loads subtitles only if a player exists when this starts, and reruns only when the item
    // changes.
    LaunchedEffect(currentItem) {
        videoPlayerVM.exoPlayer?.let { exoPlayer ->
            subtitlesVM.loadSubtitlesWhenReady(exoPlayer) { subtitle ->
                currentItem?.setSubtitle(subtitle)
            }
        }
    }

    // Pausing always wins; resuming also needs the active checks to pass.
    LaunchedEffect(isPlaybackActive, resumePlaybackWhenActive, isActive) {
        if (!isPlaybackActive) {
            videoPlayerVM.exoPlayer?.pause()
        } else if (shouldResumeInlinePlayback(resumePlaybackWhenActive, isActive)) {
            videoPlayerVM.exoPlayer?.play()
        }
    }

    // Notifies the VM when the player instance or url changes, or when this leaves composition.
    DisposableEffect(videoPlayerVM.exoPlayer, url) {
        onDispose { videoPlayerVM.onInlinePlayerDisposed(url) }
    }

    DisposableEffect(Unit) {
        // With a Unit key, this runs only when the composable leaves composition.
        onDispose { subtitlesVM.stopLoadingSubtitles(videoPlayerVM.exoPlayer) }
    }
}
