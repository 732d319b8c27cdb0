package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.colorDark
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.colorProductBorder
import com.cyrorio.liketoknowit.compose.theme.editTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun CartComposable(state: LTKShoppingCartDataVM) {
    LtkTheme {
        // The effect restarts only when the refreshKey value changes, so recompositions that keep
        // the same key do not trigger another cart refresh.
        LaunchedEffect(key1 = state.refreshKey.value) {
            refreshCartEffect()
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(colorInverse)
                .UiTracking("main_carts_page")
        ) {
            Column {
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth()
                        .height(32.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Back arrow
                    Image(
                        painter = painterResource(R.drawable.ic_left_arrow_deal),
                        contentDescription = "creators_thumbnail_image",
                        modifier = Modifier
                            .UiTracking("leftArrowButtonImage")
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(colorInverse)
                            .padding(start = 0.dp, top = 0.dp, end = 1.dp, bottom = 0.dp)
                            .align(alignment = Alignment.CenterVertically)
                            .clickable(
                                onClick = { }
                            ),
                    )

                    // Retailer name of the selected cart
                    val retailerName = state.cartsResponse.value.retailers.find { it.id == state.selectedCart.value.retailerId }?.displayName ?: ""
                    // This stays empty when no retailer in the response matches the selected
                    // cart's retailerId.
                    Text(
                        text = retailerName,
                        modifier = Modifier
                            .UiTracking("cart_retailer_name_txt")
                            .padding(8.dp, 0.dp, 0.dp, 0.dp)
                            .align(alignment = Alignment.CenterVertically),
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = mergeColor(mergeFontSize(mergeFontWeight(mergeFontFamily
                            (ltkThemeTypography.bodyMedium, appFontFamily), FontWeight.Bold), editTextSize), colorDark)
                    )
                }

                Divider(
                    color = colorProductBorder,
                    thickness = 1.dp,
                )

                // The item list, legal terms and checkout appear only when the selected cart has
                // item ids. An empty cart shows just the header and divider.
                if (state.selectedCart.value.cartItemIds.isNotEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        verticalArrangement = Arrangement.SpaceBetween,
                    ) {
                        RenderCartItems(state)

                        // Legal terms sit directly above the checkout row and are grouped so
                        // SpaceBetween treats them as one block.
                        Column {
                            ShowLegalTerms()
                            ShowCheckout(state)
                        }
                    }
                }
            }

            // Loading overlay
            if (state.isLoading.value) {
                // The overlay is declared after the main column in the same Box, so it draws on
                // top. The gradient runs from transparent at the top to the background colour at
                // the bottom.
                Column {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .background(
                                brush = Brush.verticalGradient(colors = listOf(Color.Transparent, colorInverse)),
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        LoadingComposable()
                    }
                }
            }
        }

        if (state.showMaxQuantityWarningToast.value) {
            // This resolves the product title through two lookups, from the selected item to its
            // product details and then to the catalog product.
            val productDetails = state.cartsResponse.value.productDetails.find { it.id == state.selectedCartItem.value.productDetailsId }
            val catalogProduct = state.cartsResponse.value.catalogRetailerProducts.find { it.id == productDetails?.catalogRetailerProductId }

            // If either lookup misses, the title falls back to an empty string and the warning
            // still shows.
            ShowWarningToast(stringResource(R.string.cart_max_quantity_warning, catalogProduct?.title ?: ""))

            // The constant key means this effect starts once each time the toast block enters
            // composition and is not restarted by recomposition. It is cancelled when the flag
            // turns false and the block leaves composition.
            LaunchedEffect(key1 = "") {
                maxQuantityWarningEffect(state)
            }
        }

        if (state.showUpdateCartWarningToast.value) {
            ShowWarningToast(stringResource(R.string.cart_update_warning))

            // The constant key starts this effect once per appearance of the update warning and is
            // not restarted while the toast stays shown.
            LaunchedEffect(key1 = "") {
                updateCartWarningEffect(state)
            }
        }

        if (state.showCheckoutWarningToast.value) {
            ShowWarningToast(stringResource(R.string.cart_checkout_warning))

            // The constant key starts this effect once per appearance of the checkout warning and
            // is not restarted while the toast stays shown.
            LaunchedEffect(key1 = "") {
                checkoutWarningEffect(state)
            }
        }
    }
}

@Composable
fun RenderCartItems(vm: LTKShoppingCartDataVM) {
    LazyColumn(
        Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.spacedBy(spacing_1),
        contentPadding = PaddingValues(0.dp)
    ) {
        // Each item does linear searches over the response lists on every composition of that
        // item.
        items(vm.cartItems) { cartItem ->
            val product = vm.cartsResponse.value.catalogRetailerProducts.find { it.id == cartItem.catalogRetailerProductId }
            val productDetails = vm.cartsResponse.value.productDetails.find { it.id == cartItem.productDetailsId }
            val contextualImage = vm.contextualImages.firstOrNull { it.remoteId == productDetails?.contextualImageId }

            // An item is drawn only when its product, its details and its contextual image are all
            // found. If any lookup misses, that item renders nothing.
            if (product != null && productDetails != null && contextualImage != null) {
                RenderCartItem(vm, product, productDetails, contextualImage, cartItem)
            }
        }
    }
}


@Composable
private fun ShowLegalTerms() {
    // Both segments are joined into one text so they wrap together, each keeping its own colour.
    val annotatedString = buildAnnotatedString {
        appendColorText(
            stringResource(R.string.cart_you_will_be_directed), colorDisabled
        )
        appendColorText(
            stringResource(R.string.cart_reward_style_terms_conditions), colorInverse
        )
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 0.dp, top = 8.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        Text(
            text = annotatedString,
            modifier = Modifier
                    .UiTracking(UI_CART_LEGAL_TERMS_TXT),
            style = mergeFontSize(ltkThemeTypography.labelLarge, spacing_3)
        )
    }
}

@Composable
private fun ShowCheckout(vm: LTKShoppingCartDataVM) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter
    ) {
        Row(
            modifier = Modifier.padding(top = 16.dp, start = 16.dp, end = 16.dp,
                bottom = 16.dp).wrapContentSize(),
            horizontalArrangement = Arrangement.spacedBy(spacing_1),
        ) {
            // weight(1f) gives the subtotal all the width the button leaves over, so the button
            // keeps its natural size at the end of the row.
            Text(
                modifier = Modifier
                    .UiTracking(UI_CART_SUBTOTAL_TXT)
                    .weight(1f)
                ,
                text = vm.subTotal.value,
                style = mergeColor(mergeFontSize(ltkThemeTypography.bodyMedium, spacing_2_5), colorDark)
            )

            LtkButton(
                text = stringResource(R.string.cart_checkout),
                trackingId = UI_CART_CHECKOUT_BTN,
                onClick = { vm.cartCheckout() }
            )
        }
    }
}

@Composable
fun ShowWarningToast(message: String) {
    val annotatedString = buildAnnotatedString {
        appendColorText(message, colorInverse)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp).imePadding(),
        verticalArrangement = Arrangement.Bottom
    ) {
        // imePadding on the enclosing column keeps the toast above the on-screen keyboard when it
        // is open.
        Text(
            text = annotatedString,
            modifier = Modifier
                .UiTracking(UI_CART_WARNING_TOAST)
                .background(color = warningToastColor)
                .fillMaxWidth()
                .padding(vertical = spacing_2, horizontal = spacing_1)
            ,
            textAlign = TextAlign.Center,
            style = mergeFontSize(ltkThemeTypography.labelLarge, spacing_3)
        )
    }
}
