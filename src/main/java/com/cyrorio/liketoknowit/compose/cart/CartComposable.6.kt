package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.cart.data.CartItems
import com.cyrorio.liketoknowit.compose.cart.data.ProductDetails
import com.cyrorio.liketoknowit.compose.cart.data.RetailerProductVariants
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import kotlinx.coroutines.CoroutineScope

/**
 * selectedCartItem is set before openPDP runs, so it already names this item during that call.
 */
internal fun openProductPage(vm: LTKShoppingCartDataVM, cartItem : CartItems, pdpData : ProductDetails, p : RetailerProductVariants){
    vm.selectedCartItem.value =cartItem
    vm.openPDP(pdpData,p,cartItem)
}

internal fun removeCartItem(vm: LTKShoppingCartDataVM, cartItem : CartItems, scope: CoroutineScope) {
    vm.selectedCartItem.value =cartItem
    // A null id is sent as an empty string instead of skipping the call.
    vm.removeCartItem(scope,cartItem.id?:"")
}

internal fun decreaseQuantity(it : Boolean, vm: LTKShoppingCartDataVM, cartItem : CartItems, scope: CoroutineScope) {
    // When the flag is false nothing happens, and unlike increaseQuantity the selected item is
    // left unchanged.
    if(it) {
        vm.isLoading.value = true
        vm.selectedCartItem.value =cartItem
        // An unknown quantity is treated as 2, so it drops to 1
        vm.updateQuantityForCartItem(scope,
            cartItem.id?:"", (cartItem.quantity?: 2).minus(1))
    }
}

internal fun increaseQuantity(vm: LTKShoppingCartDataVM, cartItem : CartItems, it : Boolean, scope: CoroutineScope) {
    // The item is selected even when the flag is false and only the max-quantity toast is shown.
    vm.selectedCartItem.value =cartItem
    if(it){
        vm.isLoading.value= true
        // An unknown quantity counts as 0, so the request asks for 1.
        vm.updateQuantityForCartItem(scope,
            cartItem.id?:"", (cartItem.quantity?:0).plus(1))
    }else{
        vm.showMaxQuantityWarningToast.value = true
    }
}

@Composable
fun RenderCartItems(vm: LTKShoppingCartDataVM) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.65f),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier
                .background(colorInverse)
                .animateContentSize()
                .UiTracking(vm.testTagForCartPage),
            state = vm.secondLazyListState,
            verticalArrangement = Arrangement.Top,
            flingBehavior = maxScrollFlingBehavior()
        ) {
            // This runs every time the list content block runs, even with no items, so checkout is
            // enabled for an empty cart too.
            vm.checkoutEnabled.value = true
            items(vm.availableCartItems.value.size) {
                val item = vm.availableCartItems.value[it]
                ShowCartItems(vm, item)
            }
        }
    }
}
