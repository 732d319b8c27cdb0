/*
 * Maps each mute state to the player volume, 0 when muted and 1 otherwise.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

private class SoundStateCollector(
    private val vm: LTKVideoPlayerVM,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Player volume is set on the main thread.
        withContext(Dispatchers.Main) {
            // When exoPlayer is null, for example after release, nothing is set.
            vm.exoPlayer?.volume = if (value) 0f else 1f
        }
    }
}
