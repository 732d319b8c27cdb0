/*
 * Cleanup returned from a disposable effect for an autoplaying video, which detaches the lifecycle
 * observer and the player listener and then releases the player.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

internal class VideoRecAutoPlayDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val exoPlayer: ExoPlayer,
    private val listener: VideoRecAutoPlayListener
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        exoPlayer.removeListener(listener)
        // Done last, after the listener is removed, because a released ExoPlayer cannot be reused.
        exoPlayer.release()
    }
}
