/*
 * Starts vm.hydration.fetchGiftGuidesAsync() as a new coroutine in scope; the returned Job tracks
 * or cancels it.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshGiftGuides(
    scope: CoroutineScope,
    vm: CreatorShopVM
): Job {

    return scope.launch {
        vm.hydration.fetchGiftGuidesAsync()
    }
}
