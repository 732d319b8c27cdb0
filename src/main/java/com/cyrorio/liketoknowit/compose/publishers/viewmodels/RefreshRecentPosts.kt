/*
 * Launches vm.hydration.fetchRecentPostsAsync() in scope; the call returns its Job at once, before
 * the fetch finishes.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshRecentPosts(
    scope: CoroutineScope,
    vm: CreatorShopVM
): Job {
    return scope.launch {
        vm.hydration.fetchRecentPostsAsync()
    }
}
