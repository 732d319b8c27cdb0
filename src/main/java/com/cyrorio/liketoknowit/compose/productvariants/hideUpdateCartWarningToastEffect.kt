package com.cyrorio.liketoknowit.compose.productvariants

import kotlinx.coroutines.delay

/**
 * Auto-dismisses the cart update warning toast.
 */
suspend fun hideUpdateCartWarningToastEffect(
    state: ProductVariantsVM,
) {
    delay(4_000)
    // Runs after 4 seconds, the same delay as the other toasts.
    state.showUpdateCartWarningToast.value = false
}
