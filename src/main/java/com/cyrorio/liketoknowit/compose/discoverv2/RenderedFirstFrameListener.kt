/*
 * Player listener that sets the shared state to true once the first video frame renders; nothing
 * here resets it.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

private class RenderedFirstFrameListener(
    private val renderedFirstFrame: MutableState<Boolean>,
) : Player.Listener {
    override fun onRenderedFirstFrame() {
        renderedFirstFrame.value = true
    }
}
