package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

/**
 * First-frame listener: hide placeholder as soon as the player renders.
 */
internal class PlayerRenderedListener(
    private val showPlaceholder: MutableState<Boolean>,
) : Player.Listener {

    /**
     * Fires only once the first frame is drawn, so the placeholder covers the time before any
     * video is visible.
     */
    override fun onRenderedFirstFrame() {
        showPlaceholder.value = false
    }

}
