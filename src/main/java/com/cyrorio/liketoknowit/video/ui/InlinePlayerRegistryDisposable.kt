/*
 * Effect result that, when disposed, removes this player and URL pair from the shared
 * inline-player registry.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import com.cyrorio.liketoknowit.video.ActiveInlinePlayerRegistry

class InlinePlayerRegistryDisposable(
    private val player: ExoPlayer?,
    private val url: String
) : DisposableEffectResult {
    override fun dispose() {
        // Without a player or with a blank URL, nothing is unregistered.
        if (player != null && url.isNotBlank()) {
            ActiveInlinePlayerRegistry.unregister(url, player)
        }
    }
}
