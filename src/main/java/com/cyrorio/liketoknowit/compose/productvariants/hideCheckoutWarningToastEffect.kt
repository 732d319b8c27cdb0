/*
 * Clears the checkout warning toast flag on the view model after suspending four seconds.
 */
package com.cyrorio.liketoknowit.compose.productvariants

import kotlinx.coroutines.delay

/**
 * Auto-dismisses the checkout warning toast.
 */
suspend fun hideCheckoutWarningToastEffect(
    state: ProductVariantsVM,
) {
    // If the coroutine is cancelled during this wait, the flag stays set.
    delay(4_000)
    state.showCheckoutWarningToast.value = false
}
