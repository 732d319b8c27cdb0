/*
 * Draws the cart as a scrolling column, looking up each cart entry's product, product details and
 * contextual image in the view model before rendering it through RenderCartItem.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.unit.dp

@Composable
fun RenderCartItems(vm: LTKShoppingCartDataVM) {
    LazyColumn(
        Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.spacedBy(spacing_1),
        contentPadding = PaddingValues(0.dp)
    ) {
        items(vm.cartItems) { cartItem ->
            val product = vm.cartsResponse.value.catalogRetailerProducts.find { it.id == cartItem.catalogRetailerProductId }
            val productDetails = vm.cartsResponse.value.productDetails.find { it.id == cartItem.productDetailsId }
            val contextualImage = vm.contextualImages.firstOrNull { it.remoteId == productDetails?.contextualImageId }

            // An entry missing any of the three lookups leaves an empty list slot instead of
            // failing.
            if (product != null && productDetails != null && contextualImage != null) {
                RenderCartItem(vm, product, productDetails, contextualImage, cartItem)
            }
        }
    }
}
