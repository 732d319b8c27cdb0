/*
 * Launches vm.hydration.fetchFollowersStatisticsAsync() in the caller's scope and returns at once
 * with its Job for joining or cancelling.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshFollowersStatistics(
    scope: CoroutineScope,
    vm: CreatorShopVM
): Job {
    return scope.launch {
        vm.hydration.fetchFollowersStatisticsAsync()
    }
}
