/*
 * Hands the given SwipeableVideoFeedVM to the shared MainBus.sBus, leaving delivery to its
 * registered subscribers.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.utilities.MainBus

private val postDailyDropsSecond: suspend (swipeableVideoFeedVM: SwipeableVideoFeedVM) -> Unit = { swipeableVideoFeedVM ->
    MainBus.sBus.post(swipeableVideoFeedVM)
}
