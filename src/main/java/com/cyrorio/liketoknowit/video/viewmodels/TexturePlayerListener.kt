package com.cyrorio.liketoknowit.video.viewmodels

import android.view.TextureView

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

import com.cyrorio.liketoknowit.video.ui.applyCenterCropTextureTransform

class TexturePlayerListener(
    private val textureView: TextureView,
    private val vm: LTKVideoPlayerVM,
) : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Zero dimensions can arrive before the real size is known; the transform would divide by
        // them.
        if (videoSize.width > 0 && videoSize.height > 0) {
            applyCenterCropTextureTransform(textureView, videoSize)
        }
    }

    override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
        vm.attemptPlayerErrorRecovery(error)
    }

    override fun onRenderedFirstFrame() {
        // Set firstFrameRendered to true when the first video frame is rendered
        vm.screenVideoContent.firstFrameRendered.value = true
    }

    /**
     * Any state other than READY, including buffering, sets isReady back to false.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)

        // Set isReady to true when video is ready to play (STATE_READY = 3)
        val isReady = playbackState == Player.STATE_READY
        vm.screenVideoContent.isReady.value = isReady

        // Reset the error retry count and track Snowplow on ready
        if (isReady) {
            // Reaching READY counts as a successful recovery, so later errors start retrying from
            // zero.
            vm.playerErrorRetryCount = 0
            vm.trackSnowplowVideoPostVisitOnPlayerReady()
        }
    }
}
