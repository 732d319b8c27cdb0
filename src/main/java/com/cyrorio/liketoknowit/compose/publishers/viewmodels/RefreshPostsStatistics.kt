/*
 * Runs vm.hydration.fetchPostsStatisticsAsync() in a coroutine launched from scope; its failures
 * go to that scope, not to the caller.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshPostsStatistics(
    scope: CoroutineScope,
    vm: CreatorShopVM
): Job {
    return scope.launch {
        vm.hydration.fetchPostsStatisticsAsync()
    }
}
