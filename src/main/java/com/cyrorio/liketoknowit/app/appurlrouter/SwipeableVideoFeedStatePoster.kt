/*
 * Posts the swipeable video feed view model itself on the main bus, so subscribers for that type
 * receive this instance each time run is called.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.utilities.MainBus

private class SwipeableVideoFeedStatePoster(lSvfState: SwipeableVideoFeedVM) {

    private val svfState: SwipeableVideoFeedVM = lSvfState

    fun run() {
        MainBus.sBus.post(svfState)
    }
}
