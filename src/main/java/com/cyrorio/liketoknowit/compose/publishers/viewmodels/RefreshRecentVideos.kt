/*
 * Launches vm.hydration.fetchRecentVideosAsync() in scope and returns its Job; the fetch keeps
 * running after this call returns.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshRecentVideos(
    scope: CoroutineScope,
    vm: CreatorShopVM
): Job {
    return scope.launch {
        vm.hydration.fetchRecentVideosAsync()
    }
}
