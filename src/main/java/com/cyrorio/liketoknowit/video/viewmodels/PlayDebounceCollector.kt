package com.cyrorio.liketoknowit.video.viewmodels

import kotlin.jvm.internal.Ref

import com.cyrorio.liketoknowit.video.VideoPositionSync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * On true, seeks to any saved position then plays after playDebounceMs; on false, cancels the
 * pending start and pauses.
 */
private class PlayDebounceCollector(
    private val playJob: Ref.ObjectRef<Job?>,
    private val scope: CoroutineScope,
    private val vm: LTKVideoPlayerVM,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            // The previous job is cancelled here, so two consecutive true values cannot both
            // reach play().
            playJob.element?.cancel()
            playJob.element =
                scope.launch {
                    // URI of the first media item, used to look up a saved playback position
                    val currentMediaUri =
                        vm.mediaItems.firstOrNull()?.localConfiguration?.uri?.toString() ?: ""

                    // Consume any playback position saved for this URI and seek to it
                    val capturedPosition = VideoPositionSync.consume(currentMediaUri)
                    // Zero or negative means nothing was saved; an empty URI still goes through
                    // consume.
                    if (capturedPosition > 0L) {
                        vm.exoPlayer?.seekTo(capturedPosition)
                    }

                    // Wait before starting playback
                    val delayMs = vm.playDebounceMs
                    delay(delayMs)
                    vm.exoPlayer?.play()
                }
        } else {
            // Cancelling first keeps a delayed play() from resuming playback after this pause.
            playJob.element?.cancel()
            vm.exoPlayer?.pause()
        }
    }
}
