/*
 * Starts vm.hydration.fetchProfileAsync() in a coroutine of scope; cancelling scope or the
 * returned Job cancels it.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshProfile(
    scope: CoroutineScope,
    vm: CreatorShopVM
): Job {
    return scope.launch {
        vm.hydration.fetchProfileAsync()
    }
}
