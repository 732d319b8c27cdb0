/*
 * Starts vm.hydration.fetchRecentProductsAsync() as a child coroutine of scope, returning its Job
 * for joining or cancelling.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshRecentProducts(
    scope: CoroutineScope,
    vm: CreatorShopVM
): Job {
    return scope.launch {
        vm.hydration.fetchRecentProductsAsync()
    }
}
