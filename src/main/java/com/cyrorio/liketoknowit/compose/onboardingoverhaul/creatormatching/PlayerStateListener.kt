/*
 * Logs each player state change. The first time playback reaches STATE_READY, it marks the creator
 * matching data as ready.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching

import androidx.media3.common.Player
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import timber.log.Timber

/**
 * Follows the intro video of the creator matching page: once it can play, the page's data counts
 * as ready (PageDataVM.cmDataVM), which takes the loader away.
 */
class PlayerStateListener(private val dataState: PageDataVM) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        Timber.d("creatorMatching: intro video state %d", playbackState)
        // The check avoids rewriting a flag that is already true, so later returns to READY change
        // nothing.
        if (playbackState == Player.STATE_READY && !dataState.cmDataVM.isDataReady.value) {
            dataState.cmDataVM.isDataReady.value = true
        }
    }
}
