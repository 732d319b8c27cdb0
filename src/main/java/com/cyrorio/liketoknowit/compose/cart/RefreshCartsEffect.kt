/*
 * Fetches the carts again, then records that a first fetch has happened.
 */
package com.cyrorio.liketoknowit.compose.cart

import kotlinx.coroutines.CoroutineScope

/**
 * Loads the carts again (each time the refresh key changes); the request runs in
 * [coroutineScope].
 */
suspend fun refreshCartsEffect(state: LTKShoppingCartDataVM, coroutineScope: CoroutineScope) {
    state.fetchData(coroutineScope)
    // This is set only after fetchData has returned.
    state.hasDoneInitialFetch = true
}
