/*
 * Shows a 120 by 213 dp tile for a recommended post: the hero image while the placeholder flag is
 * set, and, for a post with a video, a player tied to the composable that plays underneath it. The
 * player listener receives the flag, and a lifecycle observer pauses and resumes playback. Both
 * are registered in one disposable effect and handed to the disposable it returns.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.video.createLtkRenderersFactory

/**
 * One post of the video recommendations breaker: the post's hero image, replaced by its video
 * playing muted in a loop once the first frame is drawn (paused while the screen is paused). A
 * post without a video shows only the image. A tap opens the post.
 */
@Composable
fun VideoRecThumbnail(ltkWithPublisher: LtkWithPublisher) {
    // Takes the first media object typed "video"; a blank URL counts as none, and the result is
    // kept per post.
    val videoUrl = remember(ltkWithPublisher) {
        ltkWithPublisher.mediaObjects
            ?.firstOrNull { it.type == "video" }
            ?.mediaCdnUrl
            ?.takeIf { it.isNotBlank() }
    }
    // 120 by 213 dp is close to a 9:16 portrait frame.
    Box(
        modifier = Modifier
            .UiTracking(
                testTag = "video_rec_thumbnail",
                trackingAttrs = mapOf("type" to "Video", "component" to "VideoRecThumbnail"),
            )
            .padding(horizontal = 4.dp)
            .width(120.dp)
            .height(213.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(RunwayColors.baseGrey100)
            .clickable { MainBus.sBus.post(LtkSelectedEvent(ltkWithPublisher)) }
    ) {
        // The flag is keyed on the URL, so a different video starts again with the image showing.
        val showPlaceholder = remember(videoUrl) { mutableStateOf(true) }
        if (videoUrl != null) {
            val context = LocalContext.current
            val lifecycleOwner = LocalLifecycleOwner.current
            // One player is built per URL and kept across recompositions; it is muted, repeats the
            // one item and starts as soon as it is prepared.
            val exoPlayer = remember(videoUrl) {
                ExoPlayer.Builder(context)
                    .setRenderersFactory(createLtkRenderersFactory(context))
                    .build()
                    .apply {
                        volume = 0f
                        repeatMode = Player.REPEAT_MODE_ONE
                        setMediaItem(MediaItem.fromUri(videoUrl))
                        prepare()
                        playWhenReady = true
                    }
            }
            // The effect is keyed on the lifecycle owner and the player, so a new URL or owner
            // disposes it and registers a fresh listener and observer.
            DisposableEffect(lifecycleOwner, exoPlayer) {
                val listener = VideoRecAutoPlayListener(showPlaceholder)
                exoPlayer.addListener(listener)
                val observer = LifecycleEventObserver { _, event ->
                    when (event) {
                        // ON_PAUSE stops playback while the screen is in the background and
                        // ON_RESUME restarts it; every other event is ignored.
                        Lifecycle.Event.ON_PAUSE -> exoPlayer.pause()
                        Lifecycle.Event.ON_RESUME -> exoPlayer.play()
                        else -> Unit
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                VideoRecAutoPlayDisposable(lifecycleOwner, observer, exoPlayer, listener)
            }
            // No controller is shown, and zoom mode crops the video to fill the tile, as Crop does
            // for the image.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        player = exoPlayer
                    }
                },
                modifier = Modifier.matchParentSize()
            )
        }
        // The image is drawn after the player in the same Box, so it covers the video for as long
        // as the flag stays set.
        if (showPlaceholder.value) {
            AsyncImage(
                model = ltkWithPublisher.ltk.heroImage,
                contentDescription = ltkWithPublisher.ltk.caption,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize()
            )
        }
    }
}
