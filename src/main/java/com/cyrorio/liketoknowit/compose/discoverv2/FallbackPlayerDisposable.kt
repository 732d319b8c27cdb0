/*
 * Effect cleanup that releases the fallback ExoPlayer on dispose; with a null player, dispose does
 * nothing.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

private class FallbackPlayerDisposable(
    private val fallbackPlayer: ExoPlayer?,
) : DisposableEffectResult {
    override fun dispose() {
        fallbackPlayer?.release()
    }
}
