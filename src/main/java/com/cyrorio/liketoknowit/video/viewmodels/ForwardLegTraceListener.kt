package com.cyrorio.liketoknowit.video.viewmodels

import androidx.media3.common.Player

import com.cyrorio.liketoknowit.video.debug.ForwardLegTrace

/**
 * Marks [ForwardLegTrace] phases for player readiness, playback start and the first rendered frame.
 *
 * - [onPlaybackStateChanged] marks STATE_READY when the player becomes ready.
 * - [onIsPlayingChanged] marks IS_PLAYING_TRUE only when playback starts.
 * - [onRenderedFirstFrame] marks FIRST_FRAME.
 */
private class ForwardLegTraceListener : Player.Listener {
    /**
     * Other states are ignored; the mark repeats each time the player returns to READY.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            ForwardLegTrace.mark(ForwardLegTrace.Phase.STATE_READY)
        }
    }

    /**
     * Pauses are ignored, so IS_PLAYING_TRUE is marked on every start, including resumes.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            ForwardLegTrace.mark(ForwardLegTrace.Phase.IS_PLAYING_TRUE)
        }
    }

    override fun onRenderedFirstFrame() {
        ForwardLegTrace.mark(ForwardLegTrace.Phase.FIRST_FRAME)
    }
}
