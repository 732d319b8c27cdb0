package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.ui.PlayerView

import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache

/**
 * Shared cleanup: pause video, remove the player listener, detach the player from the view,
 * clear state, in that order.
 */
internal class PlayerDisposable(
    private val playerCache: CarouselPlayerCache,
    private val videoUrl: String,
    private val playerRenderedListener: PlayerRenderedListener,
    private val playerView: MutableState<PlayerView?>
) : DisposableEffectResult {
    override fun dispose() {
        // Pausing through the cache first stops playback even if the view has already been
        // cleared.
        playerCache.pause(videoUrl)
        // The listener is removed before the player is detached, because once player is null it
        // can no longer be reached to unregister.
        playerView.value?.player?.removeListener(playerRenderedListener)
        playerView.value?.player = null
        // Clearing the state drops the view reference and triggers recomposition of readers.
        playerView.value = null
    }

}
