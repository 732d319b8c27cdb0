package com.cyrorio.liketoknowit.watch

import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM

/**
 * Unmutes video sound while the Watch tab is shown and restores the previous mute setting
 * (read from [AppConfig.isVideoSoundMuted]) when leaving it.
 */
object WatchTabAudio {
    /**
     * A non-null value means the Watch tab is currently entered. It holds the mute setting to
     * restore on leave.
     */
    private var savedMuted: Boolean? = null

    fun onEnterWatchTab(sound: SoundBottomSheetVM) {
        // Repeated enter calls are ignored, so the setting captured first is not overwritten with
        // the forced unmute.
        if (savedMuted != null) return
        savedMuted = AppConfig.isVideoSoundMuted()
        sound.updateIsVideoSoundMuted(false)
    }

    fun onLeaveWatchTab(sound: SoundBottomSheetVM) {
        // Leaving without a matching enter does nothing. After a restore the state is cleared for
        // the next entry.
        val m = savedMuted ?: return
        sound.updateIsVideoSoundMuted(m)
        savedMuted = null
    }
}
