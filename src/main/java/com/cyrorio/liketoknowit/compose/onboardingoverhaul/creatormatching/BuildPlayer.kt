/*
 * Wraps a media3 player that loops an HLS stream and exposes a Compose state flag for when loading
 * or playback readiness is first seen. The player is built when the object is constructed. setUrl
 * builds the HLS source, registers a listener that raises the flag, turns on looping, prepares the
 * player and returns that same instance. Nothing here resets the flag, and each setUrl call adds a
 * further listener to the player.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.SimpleExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistParserFactory
import com.cyrorio.liketoknowit.video.createLtkRenderersFactory

class BuildPlayer(
    private val context: Context,
) {
    var player: SimpleExoPlayer =
        SimpleExoPlayer.Builder(context, createLtkRenderersFactory(context)).build()

    /**
     * Compose readers recompose when this changes; the class only ever moves it from false to
     * true.
     */
    val isPlayerReady: MutableState<Boolean> = mutableStateOf(false)

    fun setUrl(
        url: String,
    ): SimpleExoPlayer {
        // "Android" is the user-agent string passed to the data source factory.
        val dataSourceFactory = DefaultDataSourceFactory(context, "Android")
        val mediaSource = HlsMediaSource.Factory(dataSourceFactory).setPlaylistParserFactory(
            DefaultHlsPlaylistParserFactory(),
        ).createMediaSource(
            MediaItem.fromUri(Uri.parse(url)),
        )

        player.addListener(object : Player.Listener {
            // Any loading change sets the flag, so it can turn true as soon as buffering starts,
            // before STATE_READY.
            override fun onLoadingChanged(isLoading: Boolean) {
                super.onLoadingChanged(isLoading)
                if (!isPlayerReady.value) {
                    isPlayerReady.value = true
                }

            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // Marks readiness when the reported state is READY, in case no loading change
                // arrived first.
                if (playbackState == Player.STATE_READY) {
                    if (!isPlayerReady.value) {
                        isPlayerReady.value = true
                    }
                }
            }
        })
        // Loops the single item without end.
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.prepare(mediaSource)
        return player
    }
}
