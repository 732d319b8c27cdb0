/*
 * Renders the cart screen for the selected retailer cart from one LTKShoppingCartDataVM, whose
 * value holders drive every part of the layout. CartComposable stacks a header, the item list, a
 * legal note and a checkout area, draws a loading overlay on top, and shows one warning banner per
 * raised flag, each paired with a launched effect that calls its reset function. RenderCartItems
 * writes checkoutEnabled from item availability, ShowCartItems can write false into it per item,
 * and ShowCheckout and the checkout button read it to choose their content. The quantity, removal
 * and navigation helpers store the tapped item in selectedCartItem before delegating to the view
 * model, so it holds the item being acted on.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.animation.animateContentSize
import com.cyrorio.liketoknowit.compose.cart.data.CartItems
import com.cyrorio.liketoknowit.compose.cart.data.ProductDetails
import com.cyrorio.liketoknowit.compose.cart.data.RetailerProductVariants
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.theme.colorLightestGray
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.compose.theme.AppTypography
import com.cyrorio.liketoknowit.compose.theme.colorDark_Rs
import com.cyrorio.liketoknowit.compose.theme.colorFollowButton_Green_Rs
import com.cyrorio.liketoknowit.compose.theme.colorFollowButton_Inverse_Rs
import com.cyrorio.liketoknowit.compose.theme.colorGrey_Rs
import com.cyrorio.liketoknowit.compose.theme.colorText_Default_Rs
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeLetterSpacing
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.utilities.StringUtils
import common.extensions.KotlinExtensions.toDoubleOrZero
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.colorResource
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.compose.cart.data.Cart
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextDecoration
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.compose.productItem.ProductOutOfStockBadgeComposable
import com.cyrorio.liketoknowit.compose.productItem.ProductPriceDropBadgeComposable
import com.cyrorio.liketoknowit.compose.theme.colorImage_Background_Disabled
import com.cyrorio.liketoknowit.compose.theme.colorProduct_Detail_Sale_Color
import com.cyrorio.liketoknowit.compose.theme.colorText_Default
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Top-level cart screen. Every piece of data is read through the .value of holders on state, so
 * changes to selectedCart, cartsResponse, isLoading or a warning flag feed the matching part of
 * the layout. Everything sits inside LtkTheme so nested composables get the app theme.
 */
@Composable
fun CartComposable(state: LTKShoppingCartDataVM) {
    LtkTheme {
        // The effect is keyed on refreshKey. When the key changes, Compose cancels the running
        // coroutine and starts cartLaunchEffect again. Recompositions with an unchanged key leave
        // the running effect alone.
        LaunchedEffect(key1 = state.refreshKey.value) {
            cartLaunchEffect()
        }

        // The root Box stacks its children, so the loading overlay declared after the Column draws
        // over the header and list.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(colorInverse)
                .UiTracking("main_carts_page")
        ) {
            Column {
                // Header row, 32 dp high, holding the back arrow and the retailer name of the
                // selected cart.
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
                    // The name falls back to an empty string when no retailer in the response has
                    // the selected cart's retailerId, leaving only the arrow. Single line with
                    // ellipsis keeps long names from growing the fixed-height row.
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

                // One-pixel-line divider between the header and the cart body.
                Divider(
                    color = colorProductBorder,
                    thickness = 1.dp,
                )

                // The body is composed only when the selected cart lists item ids. An empty cart
                // shows just the header and divider, with no checkout area. The list itself is
                // built from availableCartItems, a separate holder, not from cartItemIds.
                if (state.selectedCart.value.cartItemIds.isNotEmpty()) {
                    // SpaceBetween pushes the legal note and checkout block to the bottom of this
                    // full-height column. The list above is capped at 65% of the height by
                    // RenderCartItems.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        verticalArrangement = Arrangement.SpaceBetween,
                    ) {
                        RenderCartItems(state)

                        // The legal note is composed before the checkout block, so it sits
                        // directly above the promo note or warning.
                        Column {
                            ShowLegalTerms()
                            ShowCheckout(state)
                        }
                    }
                }
            }

            // Loading overlay
            if (state.isLoading.value) {
                // Declared last in the root Box, so it covers the whole screen while isLoading is
                // true. The gradient runs from transparent at the top to the background colour at
                // the bottom, with the spinner centred.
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

        // Finds the product title for the message by chaining lookups: selectedCartItem to its
        // productDetails, then to the catalog product. A missing link anywhere gives an empty
        // title in the message; the banner still shows.
        if (state.showMaxQuantityWarningToast.value) {
            val productDetails = state.cartsResponse.value.productDetails.find { it.id == state.selectedCartItem.value.productDetailsId }
            val catalogProduct = state.cartsResponse.value.catalogRetailerProducts.find { it.id == productDetails?.catalogRetailerProductId }

            ShowWarningToast(stringResource(R.string.cart_max_quantity_warning, catalogProduct?.title ?: ""))

            // A constant key runs the effect once each time this block enters composition, and
            // recompositions do not restart it. When the flag turns false the block leaves
            // composition and the effect is cancelled. The next time the flag is true, the effect
            // starts afresh.
            LaunchedEffect(key1 = "") {
                maxQuantityWarningReset(state)
            }
        }

        // Same pattern as the max-quantity banner, with a fixed message and its own reset effect.
        if (state.showUpdateCartWarningToast.value) {
            ShowWarningToast(stringResource(R.string.cart_update_warning))

            // Constant key: runs once per appearance of this banner, as with the other two.
            LaunchedEffect(key1 = "") {
                updateCartWarningReset(state)
            }
        }

        // Checkout warning banner, using the same show-then-reset pattern as the two banners
        // above.
        if (state.showCheckoutWarningToast.value) {
            ShowWarningToast(stringResource(R.string.cart_checkout_warning))

            // Constant key: runs once per appearance of this banner and is cancelled when the flag
            // clears.
            LaunchedEffect(key1 = "") {
                checkoutWarningReset(state)
            }
        }
    }
}

/**
 * Scrollable list of the available cart items. Before any item is emitted, it recomputes
 * checkoutEnabled from the availability of every item's variant. ShowCartItems can then lower the
 * flag again while an item row composes.
 */
@Composable
fun RenderCartItems(vm: LTKShoppingCartDataVM) {
    // The Box takes 65% of the parent's height, leaving the rest of the SpaceBetween column for
    // the legal note and checkout block.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.65f),
        contentAlignment = Alignment.TopStart
    ) {
        // The scroll position lives in the view model's secondLazyListState rather than in this
        // composable. animateContentSize animates the list's size when its content height changes.
        LazyColumn(
            modifier = Modifier
                .background(colorInverse)
                .animateContentSize()
                .UiTracking(vm.testTagForCartPage),
            state = vm.secondLazyListState,
            verticalArrangement = Arrangement.Top,
            flingBehavior = maxScrollFlingBehavior()
        ) {
            // This runs every time the list content block runs and checks every item, composed or
            // not, so checkout is enabled for an empty cart too.
            vm.checkoutEnabled.value = vm.availableCartItems.value.all { cartItem ->
                vm.cartsResponse.value.retailerProductVariants.firstOrNull { it.id == cartItem.retailerProductVariantId }?.availability == true
            }
            // Items are emitted by count with no keys, so each row is identified by its position.
            // Each row reads availableCartItems at its own index when it composes.
            items(vm.availableCartItems.value.size) {
                val item = vm.availableCartItems.value[it]
                ShowCartItems(vm, item)
            }
        }
    }
}

// Centered row with the notice that orders are processed and fulfilled by the merchant.
@Composable
private fun ShowLegalTerms() {

    // Centred single-text row. The top padding on the text separates it from the list above.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier
                .UiTracking("lbl_legal_advice_shopify_text")
                .padding(top = 10.dp)
                .align(
                    Alignment.CenterVertically
                ),
            text = stringResource(R.string.orders_are_processed_and_fulfilled_by_merchant),
            style = AppTypography.tinyText.mergeFontFamily(appFontFamily)
                .mergeFontSize(verySmallTextSize).mergeColor(colorGrey_Rs)
                .mergeLetterSpacing(1.sp)
        )
    }
}

/**
 * Bottom block of the cart. When checkoutEnabled is true it shows the promo note, the subtotal row
 * and the shipping note. Otherwise it shows the unavailable-items warning and a button to remove
 * those items. The checkout button follows in both cases.
 */
@Composable
private fun ShowCheckout(
    vm: LTKShoppingCartDataVM
) {
    // The 16 dp padding frames the whole block; Bottom arrangement keeps its rows packed toward
    // the lower edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start
    ) {
        // This reads the flag after RenderCartItems and the item rows have written it during the
        // same pass.
        if (vm.checkoutEnabled.value) {
            // Promo note on a tinted full-width strip, in the green follow-button colour with 1 sp
            // letter spacing.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorFollowButton_Inverse_Rs),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                Text(
                    text = stringResource(R.string.promo_codes_can_be_added_at_checkout),
                    modifier = Modifier
                        .UiTracking("lbl_promo_code_text")
                        .padding(top = 5.dp, bottom = 5.dp)
                        .align(Alignment.CenterVertically),
                    style = mergeLetterSpacing(
                        mergeColor(
                            mergeFontSize(
                                mergeFontFamily(
                                    ltkThemeTypography.bodySmall,
                                    appFontFamily
                                ), smallTextSize
                            ), colorFollowButton_Green_Rs
                        ), 1.sp
                    )
                )
            }
            // Subtotal line. The bold label sits on the left, and a nested Row holding the amount
            // fills the remaining width.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp), horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            )
            {
                // Bold label in the large title size; the amount on the right uses the same style
                // with a different colour.
                Text(
                    text = stringResource(R.string.subtotal),
                    modifier = Modifier
                        .UiTracking("lbl_subtotal_text")
                        .align(Alignment.CenterVertically),
                    style = mergeColor(
                        mergeFontSize(
                            mergeFontWeight(
                                mergeFontFamily(
                                    ltkThemeTypography.bodyLarge,
                                    appFontFamily
                                ), FontWeight.Bold
                            ), largeTitleSize
                        ), colorDark_Rs
                    )
                )
                // This Row fills what remains after the label and aligns End, which pushes the
                // amount to the right edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .UiTracking("subtotal_row")
                        .align(Alignment.CenterVertically),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                )
                {
                    // Subtotal: list price when the sale price equals it, otherwise the sale price, times quantity
                    var d = 0.0
                    // Every variant is paired with every available item. An item adds once for
                    // each variant entry whose id matches it, and an item whose variant is missing
                    // from the response adds nothing. Worked example: variant A with price
                    // "20.00", no sale price and quantity 2 adds 40.0. Variant B with price
                    // "30.00", sale price "25.00" and null quantity adds 25.0. The subtotal is
                    // 65.0.
                    for (prodVar in  vm.cartsResponse.value.retailerProductVariants) {
                        for(item in vm.availableCartItems.value) {
                            if(item.retailerProductVariantId == prodVar.id) {
                                // List price is used when the sale price is null or empty, or
                                // equals it exactly as a string. A sale price that differs from
                                // the list price goes to the sale-price branch.
                                if((prodVar.salePrice ?: "").isEmpty() || (prodVar.salePrice ?: "") == (prodVar.price ?: "")) {
                                    // A null quantity counts as one unit, so the line adds one
                                    // unit price.
                                    d += prodVar.price.toDoubleOrZero() * (item.quantity?.toInt()?:1)
                                } else {
                                    // Sale branch. For example, price "30.00" with sale price
                                    // "25.00" and quantity 3 adds 75.0.
                                    d += prodVar.salePrice.toDoubleOrZero() * (item.quantity?.toInt()?:1)
                                }
                            }
                        }
                    }
                    // The amount appears only when at least one item is available. An empty list
                    // leaves the right side of the subtotal row blank instead of showing zero.
                    if (vm.availableCartItems.value.isNotEmpty()) {
                        // The currency comes from the productDetails of the first available item
                        // only. Every line of the sum is shown in that one currency.
                        val idx = vm.cartsResponse.value.productDetails.find { pd -> pd.id == vm.availableCartItems.value[0].productDetailsId }
                        // Falls back to "USD" when that first item's productDetails is not found
                        // or has no currency.
                        val currencyCodeStringSymbol = idx?.currency?:"USD"
                        // If formatCurrency returns null, the text becomes the plain string "0.0",
                        // whatever the computed total.
                        val priceString = StringUtils.formatCurrency(d, currencyCodeStringSymbol)?: "0.0"

                        Text(
                            text = priceString,
                            modifier =  Modifier.UiTracking("lbl_subtotal_value_text"),
                            style = mergeColor(
                                mergeFontSize(
                                    mergeFontWeight(
                                        mergeFontFamily(
                                            ltkThemeTypography.bodyLarge,
                                            appFontFamily
                                        ), FontWeight.Bold
                                    ), largeTitleSize
                                ), colorText_Default_Rs
                            )
                        )
                    }
                }
            }
            // Right-aligned note under the subtotal, in tiny grey text.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking("shipping_row")
                    .align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            )
            {
                Text(
                    text = stringResource(R.string.shipping_and_taxes),
                    modifier = Modifier.UiTracking("lbl_shipping_and_taxes_text"), style = mergeColor(
                        mergeFontSize(
                            mergeFontFamily(
                                AppTypography.tinyText,
                                appFontFamily
                            ), verySmallTextSize
                        ), colorGrey_Rs
                    )
                )
            }
        } else {
            // Reached when at least one item's variant is unavailable or missing. The subtotal is
            // not shown, and a centred warning replaces it.
            Row(
                    Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp),
                    horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.cart_item_not_available_warning),
                    modifier = Modifier
                        .UiTracking("lbl_cart_item_unavailable_warning_text")
                        .align(Alignment.CenterVertically), textAlign = TextAlign.Center,
                    style = mergeColor(
                        mergeFontSize(
                            mergeFontFamily(
                                ltkThemeTypography.bodyMedium,
                                appFontFamily
                            ), defaultTextSize
                        ), colorDark_Rs
                    )
                )
            }
            // The remove button exists only in this branch, so it disappears once checkoutEnabled
            // turns true again.
            ShowRemoveUnavailableButton(vm)
        }
        // Added after either branch, so the checkout button is always present. In the unavailable
        // case it renders disabled, because its enabled value requires checkoutEnabled.
        ShowCartCheckoutButton(vm)
    }
}

/**
 * Stateless banner with a dark 48 by 66 dp icon panel on the left and the bold, centred message
 * filling the rest. It stays on screen for as long as the caller keeps composing it.
 */
@Composable
fun ShowWarningToast(message: String) {
    // Padding comes before background, so the 20 dp margin around the banner stays unpainted. The
    // border and clip share the 6 dp corner radius.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
            .background(color = colorInverse)
            .border(
                width = 1.dp,
                color = colorLightestGray,
                shape = RoundedCornerShape(6.dp)
            )
            .clip(RoundedCornerShape(6.dp)),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 66 dp height sets the banner's height, and the message text is centred
        // vertically against it.
        Box(
            modifier = Modifier
                .width(48.dp)
                .height(66.dp)
                .background(color = colorDark),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(
                        id = R.drawable.ic_warning_cart),
                    contentDescription = "cart_added_checkmark_confirmation",
                    modifier = Modifier
                        .UiTracking("cart_added_checkmark_confirmation")
                        .align(Alignment.Center))
            }
        }

        // The message fills the remaining width and is centred both by the merged style and by the
        // textAlign argument.
        Text(
            text = message,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 10.dp, bottom = 10.dp, end = 20.dp),
            style = ltkThemeTypography.bodyMedium.mergeFontFamily(
                fontFamily = appFontFamily
            ).mergeFontWeight(
                fontWeight = FontWeight.Bold
            ).mergeFontSize(
                fontSize = defaultTextSize
            ).mergeColor(
                color = colorDark
            ).mergeTextAlign(
                TextAlign.Center
            ),
            textAlign = TextAlign.Center
        )
    }
}


/**
 * Stores the tapped item in selectedCartItem before calling openPDP, so the holder already names
 * this item when openPDP runs. The product details, the variant p and the cart item are all passed
 * along.
 */
internal fun openProductPage(vm: LTKShoppingCartDataVM, cartItem : CartItems, pdpData : ProductDetails, p : RetailerProductVariants){
    vm.selectedCartItem.value =cartItem
    vm.openPDP(pdpData,p,cartItem)
}


/**
 * An unavailable variant: the product page opens without it, so another variant can be picked.
 */
internal fun goToPLP(vm: LTKShoppingCartDataVM, cartItem : CartItems, pdpData : ProductDetails, p : RetailerProductVariants){
    vm.selectedCartItem.value =cartItem
    vm.openPDP(pdpData,null,cartItem)
}


/**
 * The selection is updated before the removal call. A cart item without an id is sent as an empty
 * string.
 */
internal fun removeCartItem(vm: LTKShoppingCartDataVM, cartItem : CartItems, scope: CoroutineScope) {
    vm.selectedCartItem.value =cartItem
    vm.removeCartItem(scope,cartItem.id?:"")
}


/**
 * The flag it is the caller's permission to decrease. When it is false nothing changes, not even
 * the selection. When it is true, isLoading turns on first, which shows the overlay in
 * CartComposable.
 */
internal fun decreaseQuantity(it : Boolean, vm: LTKShoppingCartDataVM, cartItem : CartItems, scope: CoroutineScope) {
    if(it) {
        vm.isLoading.value = true
        vm.selectedCartItem.value =cartItem
        // An unknown quantity is treated as 2, so it drops to 1
        vm.updateQuantityForCartItem(scope,
            cartItem.id?:"", (cartItem.quantity?: 2).minus(1))
    }
}


/**
 * Unlike decreaseQuantity, the selection is set whether or not the increase is allowed. The
 * max-quantity banner in CartComposable reads selectedCartItem to find the product title.
 */
internal fun increaseQuantity(vm: LTKShoppingCartDataVM, cartItem : CartItems, it : Boolean, scope: CoroutineScope) {
    vm.selectedCartItem.value =cartItem
    if(it){
        // Allowed: a null quantity counts as 0, so it becomes 1; a quantity of 3 becomes 4.
        vm.isLoading.value= true
        vm.updateQuantityForCartItem(scope,
            cartItem.id?:"", (cartItem.quantity?:0).plus(1))
    }else{
        // Not allowed: only the warning flag is raised, and the quantity is left unchanged.
        vm.showMaxQuantityWarningToast.value = true
    }
}


// Back-navigation callback used by the cart screen.
private fun onCartAppBack() {
    Backstack.onAppBack()
}


/**
 * Any coroutine started in this remembered scope is cancelled when the button leaves composition.
 * That happens once checkoutEnabled turns true and ShowCheckout takes the other branch.
 */
@Composable
private fun ShowRemoveUnavailableButton(vm: LTKShoppingCartDataVM) {
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier.padding(top = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Sends the selected cart's id, or an empty string when the cart has none.
        LTKButton(
            text = stringResource(id = R.string.remove_unavailable_items),
            onClick= {
                val selectedCart: Cart = vm.selectedCart.value
                vm.handleRemoveUnavailableItemsClick(scope, selectedCart.id ?: "")
            },
            modifier = Modifier
                .UiTracking("btn_remove_unavailable_items_click")
                .fillMaxWidth(1f)
                .align(Alignment.CenterVertically),
            style = LTKButtonStyle.Secondary,
            size = LTKButtonSize.Medium
        )
    }
}


/**
 * Full-width checkout button. It is enabled only while checkout has not been clicked and
 * checkoutEnabled is true; otherwise it uses the disabled colours.
 */
@Composable
private fun ShowCartCheckoutButton(vm: LTKShoppingCartDataVM) {
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // checkoutClicked is set first, so the next recomposition disables the button and swaps
        // its label, which blocks a second tap. Nothing in this file sets it back to false.
        // isLoading also turns on the overlay before handleCheckoutClick receives the cart id, or
        // an empty string.
        Button(
            onClick= {
                vm.checkoutClicked.value = true
                vm.isLoading.value = true
                val selectedCart: Cart = vm.selectedCart.value
                vm.handleCheckoutClick(scope, selectedCart.id ?: "")
            },
            modifier = Modifier
                .UiTracking("btn_checkout_click")
                .fillMaxWidth(1f)
                .height(46.dp)
                .align(Alignment.CenterVertically),
            enabled = if (vm.checkoutClicked.value) false else vm.checkoutEnabled.value,
            shape = RoundedCornerShape(6.dp), // Radius 6
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(id = R.color.text_default),
                contentColor = colorResource(id = R.color.checkout_color_enabled),
                disabledContainerColor = colorResource(id = R.color.disabled_gray),
                disabledContentColor = colorResource(id = R.color.checkout_color_enabled)
            ),
            border = BorderStroke(
                1.dp,
                colorResource(id = R.color.button_disabled_gray)
            ),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 10.dp,
                end = 16.dp,
                bottom = 10.dp
            )
        ) {
            // The icon is dropped once checkout is clicked, leaving only the processing label.
            if (!vm.checkoutClicked.value) {
                Image(
                    painter = painterResource(
                        id = if (vm.checkoutEnabled.value) {
                            R.drawable.ic_checkout_enable
                        } else {
                            R.drawable.ic_checkout_enable
                        }
                    ),
                    contentDescription = "checkout_disabled",
                    modifier = Modifier
                        .UiTracking("img_checkout_disabled")
                        .size(20.dp)
                        .align(Alignment.CenterVertically)
                )
            }

            // The label shows the processing text after a click and the plain checkout text before
            // it, in bold on the button's dark container.
            Text(
                text = stringResource(
                    id = if (vm.checkoutClicked.value) {
                        R.string.cart_checkout_processing
                    } else {
                        R.string.checkout
                    }
                ),
                modifier = Modifier
                    .UiTracking("lbl_checkout_disabled_text")
                    .padding(
                        start = 10.dp
                    )
                    .align(Alignment.CenterVertically),
                style = ltkThemeTypography.bodyMedium
                    .mergeFontFamily(appFontFamily)
                    .mergeFontWeight(FontWeight.Bold)
                    .mergeFontSize(defaultTextSize)
                    .mergeColor(colorInverse)
            )
        }
    }
}

/**
 * One row of the cart list: thumbnail with an optional badge, title, delete icon and variant
 * title. Available variants also get the quantity stepper and the unit price. The row's data is
 * joined from cartsResponse by id on each composition, and it writes false into checkoutEnabled
 * when its variant is unavailable or missing.
 */
@Composable
fun ShowCartItems(state: LTKShoppingCartDataVM, cartItem: CartItems){


    // This scope belongs to this item row. Coroutines launched from its taps are cancelled if the
    // row leaves composition before they finish.
    val coroutineScope = rememberCoroutineScope()

    // Parent Box
    Box(
        modifier = Modifier.fillMaxWidth().padding(16.dp)
    ) {

        // Filtering a CartItem to show on UI
        val cart = state.selectedCart.value

        // Joins the item to its records by id. productDetails and the variant come straight from
        // cartItem, the catalog product comes through the productDetails, and the retailer comes
        // through the selected cart. firstOrNull leaves any of them null when nothing matches, and
        // the UI falls back to empty strings or skips parts.
        val cartsResponse = state.cartsResponse.value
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
                        // Requests the variant image sized to 80 dp in pixels at the current
                        // density; for example, 80 dp at density 2.75 is 220 px. A missing variant
                        // requests an empty URL, and the 80 dp box with border still shows.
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
                                        // A tap does nothing unless both productDetail and
                                        // cartVariant were found. An availability of false goes
                                        // through goToPLP; true or null opens the product page
                                        // with the variant.
                                        if (cartVariant.availability == false) {
                                            goToPLP(state, cartItem, productDetail, cartVariant)
                                        } else {
                                            openProductPage(state, cartItem, productDetail, cartVariant)
                                        }
                                    }
                                }
                                )
                        )

                        // Badges appear only when the A/B flag is on. This if has no braces and
                        // governs the whole if/else below it.
                        if (ABTest.showBackInStockAndPriceDropAlertAppWide)
                            // Unavailable variants get the out-of-stock badge. Otherwise, a
                            // non-empty sale price that differs as a string from the price gets
                            // the price-drop badge, the same rule the price text uses.
                            if (cartVariant?.availability == false) {
                                // The badge is clipped to round only its top-left and bottom-right
                                // corners, matching the thumbnail's 6 dp top-left corner.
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
                        // Only an explicit availability of true counts. A missing variant or a
                        // null availability counts as unavailable here, even though the image tap
                        // still opens the product page for null.
                        val enable = cartVariant?.availability == true

                        // Only ever writes false, never true, during this row's composition. One
                        // unavailable row keeps checkout disabled until RenderCartItems recomputes
                        // the flag on its next pass.
                        if (!enable) {
                            state.checkoutEnabled.value = enable
                        }

                        // Item title and details
                        Row {
                            // The title is fixed at 218 dp wide so the delete icon keeps the space
                            // to its right. A missing catalog product shows an empty title.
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
                                // The delete tap calls removeByField on the response's cartItems
                                // with this item's productVariantId; through !!, a null id throws
                                // a NullPointerException before anything else runs. It then
                                // launches removeFromCart in this row's scope and sets the item's
                                // quantity to 0 without waiting for that coroutine.
                                Image(
                                    painter = painterResource(id = R.drawable.ic_delete_cart),
                                    contentDescription = "delete_btn",
                                    modifier = Modifier.UiTracking("btn_delete")
                                        .width(30.dp)
                                        .height(22.dp)
                                        .background(colorInverse)
                                        .clickable(onClick = {

                                            state.cartsResponse.value.cartItems.removeByField(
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
                        // The variant title is shown under the item title, or an empty string when
                        // the variant is missing.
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

                        // Stepper and price are shown only for available variants. Unavailable
                        // rows show just the thumbnail, titles and delete icon.
                        if (enable) {
                            Row(modifier = Modifier.padding(top = 10.dp)) {
                                Row {
                                    val quantity = cartItem.quantity
                                    // A null quantity counts as 1, so minus is active only from 2
                                    // upward. For example, quantity 1 gets the disabled icon and
                                    // border colour, and taps on it do nothing. canDecrease is
                                    // captured when the row composes.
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
                                                            // After a 150 ms pause on the Default dispatcher,
                                                            // updateQuantity gets the quantity read at that
                                                            // moment minus one, tagged "subtract" with true. For
                                                            // example, 3 becomes 2.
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
                                    // The number is shown only while refreshCartItemQuantity is
                                    // true. Turning that flag off and on again removes and re-adds
                                    // the text, which then reads cartItem.quantity anew.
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
                                    // maxQuantity holds the item's current quantity, 1 when null.
                                    // cartProductQuantity is the variant's quantity string, "1"
                                    // when null.
                                    var maxQuantity = cartItem.quantity ?: 1
                                    val cartProductQuantity =
                                        cartVariant.quantity ?: "1"
                                    // True while the current quantity is below the variant's
                                    // number. For example, 2 of "5" allows plus, and 5 of "5" does
                                    // not. An unparsable string counts as 1, and a quantity of 0
                                    // still allows plus.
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
                                                            // An allowed tap waits 150 ms on Default, then
                                                            // switches to Main for the list change and the
                                                            // update. A disallowed tap does nothing in this row;
                                                            // it does not raise the max-quantity banner.
                                                            coroutineScope.launch(Dispatchers.Default) {
                                                                delay(150)
                                                                withContext(Dispatchers.Main) {
                                                                    // If no entry in the response's cartItems shares
                                                                    // this item's productVariantId, the item object is
                                                                    // appended again. A null list makes both ?. calls
                                                                    // no-ops, so nothing is added.
                                                                    if (state.cartsResponse.value.cartItems?.filter {
                                                                            it.productVariantId == cartItem.productVariantId
                                                                        }.isNullOrEmpty()
                                                                    ) {
                                                                        state.cartsResponse.value.cartItems?.add(
                                                                            cartItem
                                                                        )
                                                                    }
                                                                    // updateQuantity is called with 1 and "add" and
                                                                    // false, unlike the minus path, which passes the new
                                                                    // total.
                                                                    state.updateQuantity(cartItem, 1, "add", false)
                                                                }
                                                            }
                                                        }
                                                    }
                                                ))
                                    }
                                }


                                // The price column aligns to the row's right edge. Prices are per
                                // unit and are not multiplied by quantity.
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {

                                    // Same rule as the subtotal. An empty sale price, or one equal
                                    // to the price as a string, shows only the bold list price.
                                    // Otherwise the list price is struck through and followed by
                                    // the sale price in the sale colour.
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
                                        // The sale price uses the same currency fallback of "USD"
                                        // when productDetail is missing. A null formatted string
                                        // shows nothing.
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
            // The divider closes each item row, with 24 dp above it, inside the row's 16 dp padded
            // Box.
            Divider(
                color = colorProductBorder, thickness = 1.dp,
                modifier = Modifier.padding(top = 24.dp)
            )
        }
    }
}
