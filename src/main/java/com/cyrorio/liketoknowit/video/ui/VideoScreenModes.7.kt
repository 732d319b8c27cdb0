package com.cyrorio.liketoknowit.video.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowInsets
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.viewmodels.SubtitlesVM
import models.flows.video.viewmodels.CreatorVideoVM

@Composable
fun EmbeddedVideoPlayer(url: String, index: Int, videoContent: VideoContent, currentItem: CreatorVideoVM?) {
    val subtitleVm = remember(currentItem) { SubtitlesVM() }
    // Recreated whenever currentItem changes, so subtitle loading starts fresh for each video.
    val exoPlayer =
        remember {
            videoContent.screenController.getPlayerForEmbeddedPlayer(
                index,
                url,
            ).apply {
                currentItem?.let { video -> setCreatorVideos(listOf(video)) }
            }
        }
    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current

    // Zero stands for missing data and sends the height calculation to the 5:7 fallback.
    val videoWidth = currentItem?.mediaObject?.typeProperties?.width ?: 0
    val videoHeight = currentItem?.mediaObject?.typeProperties?.height ?: 0

    // Recomputed only when the window size, density or video dimensions change. Example: on a
    // 360dp-wide window, a 1080x1920 video gives 360 * 1920 / 1080 = 640dp of height. Without
    // dimensions, the 5:7 fallback gives 360 / (5/7) = 504dp.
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

            screenWidthDp to videoHeightDp
        }
    Box(
        modifier =
            Modifier
                .UiTracking(
                    trackingTag = "embedded_video",
                    label = "Video",
                    role = "EmbeddedVideo",
                    screen = "EmbeddedVideoPlayer",
                ).height(height)
                .width(width),
        contentAlignment = Alignment.TopStart,
    ) {
        val videoWidth = currentItem?.mediaObject?.typeProperties?.width ?: 0
        val videoHeight = currentItem?.mediaObject?.typeProperties?.height ?: 0
        LTKVideoPlayer(
            player = exoPlayer,
            width = width,
            height = height,
            videoWidth = videoWidth,
            videoHeight = videoHeight,
            mediaUrl = currentItem?.mediaObject?.mediaCdnUrl,
        )

        val showSubtitles by videoContent.screenController.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle()
        // Shows an empty string until the subtitle flow emits, or when the video has no subtitle
        // flow.
        val subtitleText = currentItem?.subtitle?.collectAsState("")?.value ?: ""

        // Subtitle Overlay for embedded mode (only if user has subtitles enabled)
        exoPlayer.exoPlayer?.let { player ->
            if (showSubtitles) {
                SubtitleOverlay(
                    player = player,
                    subtitlesText = subtitleText,
                    modifier =
                        Modifier
                            .UiTracking(
                                trackingTag = "subtitle-overlay",
                                role = "Subtitles",
                                screen = "VideoScreen",
                            ).align(Alignment.BottomStart)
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
                creatorVideoVM = currentItem,
                soundBottomSheetState = videoContent.screenController.soundBottomSheetState,
                isFullScreenMode =
                    false,
            )
        }
    }
    // Runs again on every video change. If the player has no underlying ExoPlayer at that moment,
    // no subtitles are loaded for this video.
    LaunchedEffect(currentItem) {
        exoPlayer.exoPlayer?.let { player ->
            subtitleVm.loadSubtitlesWhenReady(player) { subtitles ->
                currentItem?.setSubtitle(subtitles)
            }
        }
    }
}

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
                currentVideo?.let { video -> setCreatorVideos(listOf(video)) }
            }
        }

    // hide the system bars while in fullscreen and restore them on exit
    if (isFullscreen) {
        // Null when the context is not an Activity, in which case the restore calls below do
        // nothing.
        val activity = (LocalContext.current as? Activity)

        SystemBarsEffect(hideForFullscreen = true, isFullscreen = isFullscreen)
        // Keyed on Unit inside the fullscreen branch, so onDispose runs when isFullscreen turns
        // false or the screen leaves composition. This resets orientation and shows the system
        // bars again.
        DisposableEffect(Unit) {
            onDispose {
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                activity?.window?.insetsController?.show(WindowInsets.Type.systemBars())
            }
        }
    }
    val localView = LocalView.current
    // Compose disposes the previous effect before running the new one. The old callback is
    // therefore unregistered before the next video's callback is registered.
    DisposableEffect(currentVideo) {
        // Navigates to fullscreen only from the non-fullscreen player. A missing video is sent as
        // id 0 and an empty url.
        FullscreenManager.registerFullscreenCallback {
            if (!isFullscreen) {
                videoContent.viewModel.videoContent.screenController.navigateToFullscreen(
                    appName = videoContent.viewModel.navigationController.currentBackStackEntry?.destination?.route,
                    videoId = currentVideo?.mediaObject?.id ?: 0,
                    videoUrl = currentVideo?.mediaObject?.mediaCdnUrl ?: "",
                    playerPosition = getCurrentPlaybackPosition(videoContent.viewModel, exoPlayer),
                )
            }
        }

        onDispose {
            FullscreenManager.unregisterFullscreenCallback()
        }
    }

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

    val showSubtitles = videoContent.viewModel.videoContent.screenController.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle().value
    val subtitleText = currentVideo?.subtitle?.collectAsState("")?.value ?: ""
    // The overlay needs both an underlying player and the user's subtitle setting to be on.
    exoPlayer.exoPlayer?.let { player ->
        if (showSubtitles) {
            SubtitleOverlay(
                modifier = Modifier.UiTracking(trackingTag = "subtitle-overlay", label = "Subtitles", role = "VideoScreen"),
                player = player,
                subtitlesText = subtitleText,
            )
        }
    }

    // Back is intercepted only in fullscreen. Otherwise normal back navigation applies.
    if (isFullscreen) {
        BackHandler {
            exitFullscreenAndResume(
                activity = localView.context as? Activity,
                videoId = currentVideo?.mediaObject?.id ?: 0,
                videoContent = videoContent,
            )
        }
    }
}
