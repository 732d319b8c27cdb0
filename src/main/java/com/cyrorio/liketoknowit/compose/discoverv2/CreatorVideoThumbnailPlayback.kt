package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer

/**
 * Starts or pauses creator carousel video based on visibility and full-bleed state.
 * Prefers cached player by [videoUrl] / [spatialPriority]; falls back to [fallbackPlayer] when no cache is given.
 */
internal fun updateCreatorVideoPlayback(
    isVisible: Boolean,
    playerCache: CarouselPlayerCache?,
    videoUrl: String,
    spatialPriority: Int,
    fallbackPlayer: ExoPlayer?,
    activeItemFullBleedState: State<Boolean>,
) {
    // A visible card still pauses while the active item is full-bleed, so only one video plays.
    if (isVisible && !activeItemFullBleedState.value) {
        // The cache path addresses players by URL; the fallback path controls its single player
        // directly.
        if (playerCache != null) {
            playerCache.play(videoUrl, spatialPriority)
        } else {
            fallbackPlayer?.play()
        }
    } else {
        if (playerCache != null) {
            // Pausing needs only the URL; spatialPriority matters only when starting playback.
            playerCache.pause(videoUrl)
        } else {
            fallbackPlayer?.pause()
        }
    }
}
