/*
 * Hides the checkout warning toast by clearing its flag after four seconds.
 */
package com.cyrorio.liketoknowit.compose.cart

import kotlinx.coroutines.delay

suspend fun checkoutWarningReset(vm: LTKShoppingCartDataVM) {
    delay(4000)
    vm.showCheckoutWarningToast.value = false
}
