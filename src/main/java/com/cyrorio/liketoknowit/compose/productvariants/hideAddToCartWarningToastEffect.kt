package com.cyrorio.liketoknowit.compose.productvariants

import kotlinx.coroutines.delay

/**
 * Auto-dismisses the Add To Cart warning toast.
 */
suspend fun hideAddToCartWarningToastEffect(
    state: ProductVariantsVM,
) {
    delay(4_000)
    // If the effect is cancelled first, the toast stays visible.
    state.showAddToCartWarningToast.value = false
}
