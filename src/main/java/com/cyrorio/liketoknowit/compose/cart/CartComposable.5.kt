package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.cart.data.CartItems
import com.cyrorio.liketoknowit.compose.productItem.ProductOutOfStockBadgeComposable
import com.cyrorio.liketoknowit.compose.productItem.ProductPriceDropBadgeComposable
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.colorDark
import com.cyrorio.liketoknowit.compose.theme.colorImage_Background_Disabled
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.colorProductBorder
import com.cyrorio.liketoknowit.compose.theme.colorProduct_Detail_Sale_Color
import com.cyrorio.liketoknowit.compose.theme.colorText_Default
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.editTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

import common.extensions.KotlinExtensions.toDoubleOrZero
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Renders one cart line. The item's detail, variant and product are looked up by id in
 * state.cartsResponse, and any of them may be missing. Missing text falls back to an empty string,
 * and a missing currency falls back to "USD".
 */
@Composable
fun ShowCartItems(state: LTKShoppingCartDataVM, cartItem: CartItems){


    // This scope belongs to the composition, so coroutines launched from the click handlers below
    // are cancelled when this item leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Parent Box
    Box(
        modifier = Modifier.fillMaxWidth().padding(16.dp)
    ) {

        // Filtering a CartItem to show on UI
        val cart = state.selectedCart.value

        val cartsResponse = state.cartsResponse.value
        // Each lookup takes the first match by id and yields null when nothing matches.
        // cartProduct is found through productDetail, not through the cart item.
        val productDetail = cartsResponse.productDetails.firstOrNull() { it.id == cartItem.productDetailsId }
        val cartVariant = cartsResponse.retailerProductVariants.firstOrNull() { it.id == cartItem.retailerProductVariantId }
        val cartProduct = cartsResponse.catalogRetailerProducts.firstOrNull() { it.id == productDetail?.catalogRetailerProductId }
        val cartRetailer = cartsResponse.retailers.firstOrNull() { it.id == cart.retailerId }

        Column {
            Row {
                Row(
                    Modifier.fillMaxWidth().UiTracking("cart_item_box"),
                ) {
                    // Row
                    Box(
                        modifier = Modifier.UiTracking("cart_item_row"),
                    ) {
                        // The image URL is requested at the pixel size of the 80dp box. For
                        // example, at a density of 2.75 that is 220 px.
                        Image(
                            painter = rememberAsyncImagePainter(
                                ImageRequest.Builder(LocalContext.current)
                                    .data(
                                        NetworkImageHelper.getSizedImageUrl(
                                            cartVariant?.imageUrl ?: "",
                                            with(LocalDensity.current) { 80.dp.toPx().toInt() })
                                    )
                                    .build()
                            ),
                            contentDescription = "retailer_thumbnail_image",
                            modifier = Modifier.UiTracking("${state.testTag}_retailer_avatar")
                                .width(80.dp)
                                .height(80.dp)
                                .border(1.dp, colorProductBorder, RoundedCornerShape(6.dp))
                                .background(colorInverse)
                                .clickable(onClick = {
                                    if (productDetail != null && cartVariant != null) {
                                        // Only an explicit false counts as unavailable here. A
                                        // null availability still opens the PDP. The click does
                                        // nothing unless both productDetail and cartVariant were
                                        // found.
                                        if (cartVariant.availability == false) {
                                            goToPLP(state, cartItem, productDetail, cartVariant)
                                        } else {
                                            goToPDP(state, cartItem, productDetail, cartVariant)
                                        }
                                    }
                                }
                                )
                        )

                        // The badges are shown only when this AB flag is on. An out-of-stock badge
                        // takes precedence over a price-drop badge.
                        if (ABTest.showBackInStockAndPriceDropAlertAppWide)
                            if (cartVariant?.availability == false) {
                                // Clipped on the top-start and bottom-end corners only, so the
                                // badge follows the thumbnail's 6dp rounded border.
                                Box(
                                    modifier = Modifier
                                        .wrapContentWidth()
                                        .wrapContentHeight()
                                        .clip(
                                            RoundedCornerShape(
                                                topStart = 6.dp,
                                                topEnd = 0.dp,
                                                bottomStart = 0.dp,
                                                bottomEnd = 6.dp
                                            )
                                        )
                                ) {
                                    ProductOutOfStockBadgeComposable()
                                }
                            } else {
                                // The prices are compared as strings. "10" and "10.00" count as
                                // different and still show the badge.
                                if ((cartVariant?.salePrice ?: "").isNotEmpty() && (cartVariant?.salePrice
                                        ?: "") != (cartVariant?.price ?: "")
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .wrapContentWidth()
                                            .wrapContentHeight()
                                            .clip(
                                                RoundedCornerShape(
                                                    topStart = 6.dp,
                                                    topEnd = 0.dp,
                                                    bottomStart = 0.dp,
                                                    bottomEnd = 6.dp
                                                )
                                            )

                                    ) {
                                        ProductPriceDropBadgeComposable()
                                    }
                                }
                            }
                    }

                    Column(
                        modifier = Modifier.UiTracking("lbl_cart_disabled_text")
                            .padding(start = 16.dp)
                    ) {
                        // Unlike the click handler above, this treats a null availability, or a
                        // missing variant, as unavailable.
                        val enable = cartVariant?.availability == true

                        // This only ever sets checkoutEnabled to false and never back to true. One
                        // unavailable item therefore keeps checkout disabled for the whole cart.
                        if (!enable) {
                            state.checkoutEnabled.value = enable
                        }

                        // Item title and details
                        Row {
                            val itemTitle = cartProduct?.title ?: ""
                            // Item title
                            Text(
                                text = itemTitle,
                                modifier = Modifier.width(218.dp),
                                style = mergeFontSize(
                                    mergeFontWeight(
                                        mergeFontFamily(
                                            ltkThemeTypography.bodyLarge, appFontFamily
                                        ), FontWeight.Bold
                                    ), editTextSize
                                ).mergeColor(
                                    colorDark
                                )
                            )

                            // Trash image
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End){
                                // The item is removed from the local list before the removal
                                // request is launched. Its quantity is then set to 0 on the shared
                                // CartItems object. The !! throws if productVariantId is null.
                                Image(
                                    painter = painterResource(id = R.drawable.ic_delete_cart),
                                    contentDescription = "delete_btn",
                                    modifier = Modifier.UiTracking("btn_delete")
                                        .width(30.dp)
                                        .height(22.dp)
                                        .background(colorInverse)
                                        .clickable(onClick = {

                                            state.cartItemsResponse.value?.cartItems.removeByField(
                                                "productVariantId", cartItem.productVariantId!!
                                            )
                                            coroutineScope.launch {
                                                state.removeFromCart(cartItem)
                                            }
                                            cartItem.quantity = 0
                                        })
                                )

                            }
                        }
                        // cart item sku
                        val cartItemSku = cartVariant?.title ?: ""
                        Text(
                            text = cartItemSku,
                            style = mergeFontSize(
                                mergeFontFamily(
                                    ltkThemeTypography.bodySmall,
                                    appFontFamily
                                ), smallTextSize
                            ).mergeColor(
                                colorDark
                            )
                        )

                        // Quantity controls and prices appear only for available items. Because
                        // enable implies cartVariant is non-null, cartVariant is used without null
                        // checks inside this block.
                        if (enable) {
                            Row(modifier = Modifier.padding(top = 10.dp)) {
                                Row {
                                    val quantity = cartItem.quantity
                                    // A null quantity counts as 1. The minus button is therefore
                                    // disabled at 1, and the item can only leave the cart through
                                    // the trash button.
                                    val canDecrease = (quantity ?: 1) > 1

                                    val negativeQuantityImage: Int =
                                        if (canDecrease) R.drawable.ic_minus_cart_item else R.drawable.ic_negative_quantity

                                    val negativeQuantityBackgroundColor =
                                        if (canDecrease) colorDark else colorImage_Background_Disabled

                                    Box(
                                        modifier = Modifier
                                            .width(26.dp)
                                            .height(26.dp)
                                            .border(
                                                width = 1.dp,
                                                color = negativeQuantityBackgroundColor,
                                                shape = CircleShape
                                            )
                                            .background(
                                                color = colorInverse,
                                                shape = CircleShape
                                            )
                                    ) {


                                        // negative sign
                                        Image(
                                            painter = painterResource(id = negativeQuantityImage),
                                            contentDescription = "negative_btn",
                                            modifier = Modifier.UiTracking("btn_img_netagive_quantity")
                                                .width(9.dp)
                                                .height(1.dp)
                                                .align(alignment = Alignment.Center)
                                                .clickable(
                                                    onClick = {
                                                        if (canDecrease) {
                                                            // The new quantity is read from cartItem when the
                                                            // coroutine runs, not from the value captured at
                                                            // composition. Quantity 3 becomes
                                                            // updateQuantity(cartItem, 2, "subtract", true).
                                                            // This call runs on Dispatchers.Default, unlike the
                                                            // add path, which switches to Main.
                                                            coroutineScope.launch(Dispatchers.Default) {
                                                                delay(150)
                                                                state.updateQuantity(cartItem,
                                                                    (cartItem.quantity
                                                                        ?: 1) - 1,
                                                                    "subtract",
                                                                    true
                                                                )
                                                            }
                                                        }
                                                    }
                                                )
                                        )

                                    }
                                    // The quantity text is drawn only while
                                    // refreshCartItemQuantity is true. Clearing it hides the
                                    // number.
                                    if (state.refreshCartItemQuantity.value) {
                                        Text(
                                            text = (cartItem.quantity ?: 1).toString(),
                                            modifier = Modifier.UiTracking("lbl_product_quantity_text")
                                                .padding(start = 12.dp, end = 12.dp),
                                            style = mergeFontSize(
                                                mergeFontFamily(
                                                    ltkThemeTypography.bodyLarge, appFontFamily
                                                ), editTextSize
                                            ).mergeColor(
                                                colorText_Default
                                            )
                                        )
                                    }
                                    // colorSwitch gates the plus click; the plus border stays
                                    // colorDark either way. Stock comes from the variant's
                                    // quantity string. Quantity 2 with stock "5" allows adding.
                                    // Non-numeric stock counts as 1, so quantity 1 or more cannot
                                    // be increased.
                                    var maxQuantity = cartItem.quantity ?: 1
                                    val cartProductQuantity =
                                        cartVariant.quantity ?: "1"
                                    val colorSwitch: Boolean =
                                        maxQuantity < (cartProductQuantity.toIntOrNull() ?: 1)

                                    // Positive sign
                                    Box(
                                        modifier = Modifier
                                            .width(26.dp)
                                            .height(26.dp)
                                            .border(
                                                width = 1.dp,
                                                color = colorDark,
                                                shape = CircleShape
                                            )
                                            .background(
                                                color = colorInverse,
                                                shape = CircleShape
                                            )
                                    ) {

                                        Image(
                                            painter = painterResource(id = R.drawable.ic_plus_cart_item),
                                            contentDescription = "positive_btn",
                                            modifier = Modifier.UiTracking("btn_img_positive_button")
                                                .width(12.dp)
                                                .height(12.dp)
                                                .align(alignment = Alignment.Center)
                                                .clickable(
                                                    onClick = {
                                                        if (colorSwitch) {
                                                            // After the 150 ms delay, the work switches to Main
                                                            // before touching the shared cart list. If no entry
                                                            // with this productVariantId remains, the item is
                                                            // added back first. Unlike subtract, this passes 1
                                                            // and false rather than the new total.
                                                            coroutineScope.launch(Dispatchers.Default) {
                                                                delay(150)
                                                                withContext(Dispatchers.Main) {
                                                                    if (state.cartItemsResponse.value?.cartItems?.filter {
                                                                            it.productVariantId == cartItem.productVariantId
                                                                        }.isNullOrEmpty()
                                                                    ) {
                                                                        state.cartItemsResponse.value?.cartItems?.add(
                                                                            cartItem
                                                                        )
                                                                    }
                                                                    state.updateQuantity(cartItem, 1, "add", false)
                                                                }
                                                            }
                                                        }
                                                    }
                                                ))
                                    }
                                }


                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {

                                    // A single bold price is shown when there is no sale price or
                                    // it equals the regular price. Otherwise the regular price is
                                    // struck through and followed by the sale price. Unparsable
                                    // prices format as zero, and a null result from formatCurrency
                                    // shows as empty text.
                                    if ((cartVariant.salePrice ?: "").isEmpty() || (((cartVariant.salePrice
                                            ?: "") == (cartVariant.price
                                            ?: "")))
                                    ) {
                                        // sale price empty or regular price and sale price are the same
                                        Text(
                                            text = StringUtils.formatCurrency(
                                                cartVariant.price.toDoubleOrZero(),
                                                productDetail?.currency ?: "USD"
                                            )
                                                ?: "",
                                            style = mergeFontSize(
                                                mergeFontWeight(
                                                    mergeFontFamily(
                                                        ltkThemeTypography.bodyLarge, appFontFamily
                                                    ), FontWeight.Bold
                                                ), editTextSize
                                            ).mergeColor(
                                                colorText_Default
                                            )
                                        )

                                    } else {
                                        // regular price struck through, followed by the sale price
                                        Text(
                                            text = StringUtils.formatCurrency(
                                                cartVariant.price.toDoubleOrZero(),
                                                productDetail?.currency ?: "USD"
                                            )
                                                ?: "",
                                            textDecoration = TextDecoration.LineThrough,
                                            style = mergeFontSize(
                                                mergeFontFamily(
                                                    ltkThemeTypography.bodyMedium, appFontFamily
                                                ), defaultTextSize
                                            ).mergeColor(
                                                colorText_Default
                                            )
                                        )
                                        // Uses the same currency fallback as the regular price, so
                                        // both amounts always share one currency code.
                                        val productSalePrice = StringUtils.formatCurrency(
                                            cartVariant.salePrice.toDoubleOrZero(),
                                            productDetail?.currency ?: "USD"
                                        )
                                            ?: ""

                                        Text(
                                            text = productSalePrice,
                                            textAlign = TextAlign.Right,
                                            modifier = Modifier.padding(start = (10).dp),

                                            style = mergeFontSize(
                                                mergeFontWeight(
                                                    mergeFontFamily(
                                                        ltkThemeTypography.bodyMedium, appFontFamily
                                                    ), FontWeight.Bold
                                                ), editTextSize
                                            ).mergeColor(
                                                colorProduct_Detail_Sale_Color
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Drawn after every item, including the last one.
            Divider(
                color = colorProductBorder, thickness = 1.dp,
                modifier = Modifier.padding(top = 24.dp)
            )
        }
    }
}
