package com.cyrorio.liketoknowit.compose.productvariants

import com.cyrorio.liketoknowit.compose.navigation.NavStateCache
import kotlinx.coroutines.delay

/**
 * Auto-dismisses the Add To Cart toast.
 */
suspend fun hideAddToCartToastEffect() {
    delay(4_000)
    // The flag lives in the shared NavStateCache, not this screen's state.
    NavStateCache.cartDataState.showAddToCartToast.value = false
}
