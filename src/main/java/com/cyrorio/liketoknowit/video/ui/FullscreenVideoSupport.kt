/*
 * Compose support for the video player's fullscreen mode. FullscreenManager keeps a single
 * process-wide callback for the fullscreen button to call. SystemBarsEffect hides and restores the
 * system bars as a composition effect, while exitFullscreenAndResume undoes fullscreen directly.
 * LTKVideoPlayer lays out the player and its controls row inside the given bounds. doFullScreen
 * and isFullscreen arrive as parameters; nothing here stores them.
 */
package com.cyrorio.liketoknowit.video.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.ClosedCaptionDisabled
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import timber.log.Timber

/**
 * Holds the action of the player's fullscreen button: the embedded player registers it while it
 * is on screen, and [requestFullscreen] runs it.
 */
object FullscreenManager {
    /**
     * Holds one callback at a time: registering replaces the previous one, and unregistering
     * clears it no matter who registered it.
     */
    private var fullscreenCallback: (() -> Unit)? = null

    fun registerFullscreenCallback(callback: () -> Unit) {
        fullscreenCallback = callback
    }

    fun unregisterFullscreenCallback() {
        fullscreenCallback = null
    }

    fun requestFullscreen() {
        // With nothing registered, the request is dropped.
        fullscreenCallback?.invoke()
    }
}

/** Hides the status and navigation bars while the player is fullscreen; they come back when it leaves. */
@Composable
fun SystemBarsEffect(hideForFullscreen: Boolean, isFullscreen: Boolean) {
    // The hosting view supplies the window; a context that is not an Activity leaves controller
    // null, and the effect then does nothing.
    val view = LocalView.current
    val hide = hideForFullscreen && isFullscreen
    // Keying on hide restarts the effect whenever fullscreen starts or ends, and the old effect's
    // onDispose runs before the new one. Example: with hideForFullscreen true, isFullscreen going
    // true hides the bars, and going back to false disposes that effect, which shows them again.
    DisposableEffect(view, hide) {
        val window = (view.context as? Activity)?.window
        val controller = window?.let { WindowCompat.getInsetsController(it, view) }
        if (hide) {
            // An edge swipe shows the bars briefly without leaving the hidden state.
            controller?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller?.hide(WindowInsetsCompat.Type.systemBars())
        }
        onDispose {
            // Only an effect that hid the bars shows them again, so a non-fullscreen instance
            // never touches bars that another instance hid.
            if (hide) controller?.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}

/** Where the player is now, in ms; 0 without a player. */
fun getCurrentPlaybackPosition(videoContent: VideoContent, player: LTKVideoPlayerVM): Long =
    player.exoPlayer?.currentPosition ?: 0L

/**
 * Leaves fullscreen: the activity may rotate freely again, the system bars come back, and the
 * player of [videoContent]'s screen goes on playing.
 */
fun exitFullscreenAndResume(activity: Activity?, videoId: Any, videoContent: VideoContent) {
    Timber.d("exit fullscreen for video %s", videoId)
    // UNSPECIFIED lets the system choose the orientation again, replacing any fixed orientation.
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    // The bars are shown directly here rather than through SystemBarsEffect. A null activity skips
    // this step and the orientation reset, but the player is still resumed.
    activity?.window?.let { window ->
        WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
    }
    // If any link in this chain is null, nothing is resumed.
    videoContent.screenController.playerView?.exoPlayer?.play()
}

/**
 * The player filling [modifier]'s bounds, with its controls row: the subtitles toggle
 * ([showSubtitleControls]) and the fullscreen button ([showFullscreenButton]), which runs
 * [FullscreenManager]'s callback. In fullscreen ([doFullScreen]) the video reaches the edges.
 * The player picks its video quality by itself, so [showQualityOptions] only keeps the player
 * shown.
 */
@Composable
fun LTKVideoPlayer(
    modifier: Modifier = Modifier,
    player: LTKVideoPlayerVM,
    doFullScreen: Boolean,
    showQualityOptions: Boolean,
    videoWidth: Int,
    videoHeight: Int,
    mediaUrl: String?,
    showSubtitleControls: Boolean,
    showFullscreenButton: Boolean,
) {
    // BoxWithConstraints supplies maxWidth and maxHeight, so the inner player is sized to the
    // incoming constraints.
    BoxWithConstraints(modifier = modifier) {
        // Resolves to the other LTKVideoPlayer overload, the one taking state and size, not to
        // this function.
        LTKVideoPlayer(
            state = player,
            playerWidthDp = maxWidth,
            playerHeightDp = maxHeight,
            isPlayerVisible = showQualityOptions,
            bleedToEdges = doFullScreen,
            nativeVideoWidth = videoWidth,
            nativeVideoHeight = videoHeight,
            initialTransformUri = mediaUrl,
        )
        // Placed after the player in the box, so the controls draw over the video in its
        // bottom-end corner.
        Row(modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp)) {
            if (showSubtitleControls) {
                // The subtitle flag is collected only while this branch is composed and the
                // lifecycle is at least STARTED.
                val subtitlesOn by player.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle()
                // The click passes the inverse of the last collected value to the view model.
                IconButton(onClick = { player.soundBottomSheetState.onSubtitlesToggle(!subtitlesOn) }) {
                    Icon(
                        imageVector = if (subtitlesOn) Icons.Filled.ClosedCaption else Icons.Filled.ClosedCaptionDisabled,
                        contentDescription = "Subtitles",
                        tint = Color.White
                    )
                }
            }
            // The button is hidden while already in fullscreen, so it can only enter fullscreen.
            if (showFullscreenButton && !doFullScreen) {
                IconButton(onClick = { FullscreenManager.requestFullscreen() }) {
                    Icon(imageVector = Icons.Filled.Fullscreen, contentDescription = "Fullscreen", tint = Color.White)
                }
            }
        }
    }
}
