/*
 * Player listener that hides the video's placeholder by setting the shared flag to false once the
 * first frame renders.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

internal class VideoRecAutoPlayListener(
    private val showPlaceholder: MutableState<Boolean>
) : Player.Listener {
    override fun onRenderedFirstFrame() {
        showPlaceholder.value = false
    }
}
