/*
 * Describes the Watch tab: fixed tracking info, an empty first-selection callback and default
 * selection hooks. It adds enter and leave calls that pass an injected sound bottom-sheet view
 * model to WatchTabAudio. Entering also pins the Watch tab as the root referrer in the navigation
 * session before audio is handled.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import com.cyrorio.liketoknowit.appeventtracking.NavigationSessionContext
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.watch.WatchTabAudio
import org.koin.java.KoinJavaComponent.inject

object OnTabSelectedWatch : OnTabSelected {
    override var onTabSelectedHasRun: Boolean = false

    /**
     * Resolved lazily through Koin, the first time onEnterWatchTab or onLeaveWatchTab runs.
     */
    private val soundBottomSheetState: SoundBottomSheetVM by inject(SoundBottomSheetVM::class.java)

    override var onFirstTimeTabSelected: () -> Unit = {

    }

    override var trackingInfo = TrackingInfo(
        "/page/full-bleed-video",
        "full-bleed-video",
        "full-bleed-video",
        "watch-tab"
    )

    override fun onEveryTimeTabSelected() {
        super.onEveryTimeTabSelected()
    }

    override fun onTabSelected() {
        super.onTabSelected()
    }

    fun onEnterWatchTab() {
        // The referrer is pinned before the audio state is touched; leaving does not unpin it
        // here.
        NavigationSessionContext.pinRootReferrerWatchTab()
        WatchTabAudio.onEnterWatchTab(soundBottomSheetState)
    }

    fun onLeaveWatchTab() {
        WatchTabAudio.onLeaveWatchTab(soundBottomSheetState)
    }
}
