/*
 * Effect result that, on disposal, detaches the subtitles view model's listener from the player
 * view model's ExoPlayer.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.runtime.DisposableEffectResult
import com.cyrorio.liketoknowit.compose.video.viewmodels.SubtitlesVM
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM

class InlinePlayerSubtitlesDisposable(
    private val viewModel: LTKVideoPlayerVM,
    private val subtitlesState: SubtitlesVM
) : DisposableEffectResult {
    override fun dispose() {
        // The player is read when dispose runs, not when this object is built; if it is null then,
        // nothing is removed.
        viewModel.exoPlayer?.let { exoPlayer ->
            subtitlesState.removePlayerListener(exoPlayer)
        }
    }
}
