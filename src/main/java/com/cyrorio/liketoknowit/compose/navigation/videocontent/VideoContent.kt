package com.cyrorio.liketoknowit.compose.navigation.videocontent

import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolRegistry
import com.cyrorio.liketoknowit.video.viewmodels.VideoPlayerPoolViewModel
import common.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 *
 * Object that holds the resources needed for a particular video screen instance
 *
 * [isReady] represents whether or not the video is ready
 * [screenController] represents the [VideoPlayerPoolViewModel] being used by the screen
 * [ltkNavKeyForDisplayOnly] represents the [LtkNavKey] of the screen and is only for display purposes
 */
class VideoContent(
    var name: String
) {

    var isReady = MutableStateFlow(false)

    // Tracks when the first frame has rendered on screen (separate from isReady).
    // This allows differentiating "loading video" from "rendering video".
    var firstFrameRendered = MutableStateFlow(false)

    /**
     * Volatile so that a dispose call from another thread sees the flag and does not queue the
     * teardown twice.
     */
    @Volatile
    private var isDisposed = false

    /**
     * Passes this instance in while the constructor is still running, so the view model must not
     * read fields declared after it.
     */
    var screenController = VideoPlayerPoolViewModel(this)

    var ltkNavKeyForDisplayOnly: LtkNavKey? = null

    /**
     * Returns the launched Job so callers can wait until the flags and view models are cleared on
     * the main scope.
     */
    fun reset(): Job {
        return CoroutineScope.mainScope.launch {
            isReady.value = false
            firstFrameRendered.value = false
            screenController.resetViewModels()
        }
    }

    fun dispose() {
        // Makes a repeated dispose a no-op; only the first call resets and unregisters.
        if (isDisposed) return
        isDisposed = true

        CoroutineScope.mainScope.launch {
            isReady.value = false
            firstFrameRendered.value = false
            screenController.resetViewModels()
            // Unregisters only after the reset, so the registry never holds a controller that is
            // being torn down.
            VideoPlayerPoolRegistry.unregister(screenController)
        }
    }
}
