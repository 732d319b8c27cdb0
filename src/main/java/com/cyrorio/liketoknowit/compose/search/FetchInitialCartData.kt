/*
 * Starts the shared cart data fetch only when the cache's initial-fetch flag is still unset.
 */
package com.cyrorio.liketoknowit.compose.search

import com.cyrorio.liketoknowit.compose.navigation.NavStateCache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun fetchInitialCartData(scope: CoroutineScope) {
    if (!NavStateCache.cartDataState.hasDoneInitialFetch) {
        // The flag is set before the delay, so a call that arrives during the wait skips the
        // fetch.
        NavStateCache.cartDataState.hasDoneInitialFetch = true
        // the initial cart fetch runs after a 3 second delay
        delay(3000)
        NavStateCache.cartDataState.fetchData(scope)
    }
}
