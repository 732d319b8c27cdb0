/*
 * Hides the max-quantity warning toast by clearing its flag after four seconds.
 */
package com.cyrorio.liketoknowit.compose.cart

import kotlinx.coroutines.delay

suspend fun maxQuantityWarningReset(vm: LTKShoppingCartDataVM) {
    delay(4000)
    vm.showMaxQuantityWarningToast.value = false
}
