/*
 * Launches vm.hydration.fetchProductSetsAsync() in scope without waiting and hands back the Job
 * controlling that fetch.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshProductSets(
    scope: CoroutineScope,
    vm: CreatorShopVM
): Job {
    return scope.launch {
        vm.hydration.fetchProductSetsAsync()
    }
}
