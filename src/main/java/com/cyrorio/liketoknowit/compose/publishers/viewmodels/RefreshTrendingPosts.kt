/*
 * Runs vm.hydration.fetchTrendingPostsAsync() in a new coroutine of scope and returns the Job that
 * tracks it.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshTrendingPosts(
    scope: CoroutineScope,
    vm: CreatorShopVM
): Job {
    return scope.launch {
        vm.hydration.fetchTrendingPostsAsync()
    }
}
