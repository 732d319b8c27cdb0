/*
 * Seeds the swipe feed view model once per call, from the offline flow when there is one and from
 * a new empty flow otherwise, each time with an empty next value and the root's dataKey; loadError
 * ends false in the first case and true in the second.
 */
package com.cyrorio.liketoknowit.watch

import models.flows.video.flows.AllCreatorsVideosFlow

/**
 * A non-null offlineFlow seeds the feed and clears loadError; null sets loadError but still seeds
 * an empty flow.
 */
internal fun WatchTabRootVM.reloadFeedInternal(offlineFlow: AllCreatorsVideosFlow?) {
    offlineFlow?.let {
        applyPendingDeeplinkPostIndex(it)
        swipeVideoFeedViewModel.applyWatchFeedInitial(
            flow = it,
            next = "",
            dataKey = dataKey
        )
        loadError.value = false
        // Returning here keeps the error branch below from also running.
        return
    }
    loadError.value = true
    // Still seed the feed with an empty flow so it gets initialized.
    val onlineFlow = AllCreatorsVideosFlow()
    // The pending deeplink index is applied before the feed is seeded, in both branches.
    applyPendingDeeplinkPostIndex(onlineFlow)
    swipeVideoFeedViewModel.applyWatchFeedInitial(
        flow = onlineFlow,
        next = "",
        dataKey = dataKey
    )
}
