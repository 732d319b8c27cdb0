/*
 * Hides the update-cart warning toast by clearing its flag after four seconds.
 */
package com.cyrorio.liketoknowit.compose.cart

import kotlinx.coroutines.delay

suspend fun updateCartWarningReset(vm: LTKShoppingCartDataVM) {
    delay(4000)
    vm.showUpdateCartWarningToast.value = false
}
