/*
 * Draws the loaded variants sheet from ProductVariantsVM's Compose states, so every pick
 * recomposes it. Option taps go to selectOption, which resolves the variant, price and
 * availability again. Both buttons stay disabled until a variant is picked and in stock. Add to
 * Cart sends a request through the shared cart data state, and Checkout hands off to the state's
 * checkout.
 */
package com.cyrorio.liketoknowit.compose.productvariants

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import api.cart.AddToCartPostRequest
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.NavStateCache
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors

/**
 * The loaded variants sheet: the product's images, brand, title and price, a row of values per
 * option, the availability, the retailer's policies, and the Add to Cart and Checkout buttons
 * for the picked variant.
 */
@Composable
fun RenderVariantsDataComposable(state: ProductVariantsVM) {
    // Needed by selectOption, which builds the price and availability texts from string resources.
    val context = LocalContext.current
    // A scope tied to this composition, handed to the cart call.
    val coroutineScope = rememberCoroutineScope()
    // Read once per recomposition; the button lambdas below use this snapshot's ids.
    val retailerProduct = state.retailerProductResponse.value
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Empty image URLs are dropped before drawing.
                items(state.images.value.filter { it.isNotEmpty() }) { imageUrl ->
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = retailerProduct.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.width(240.dp).height(300.dp)
                    )
                }
            }
        }
        item {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(text = retailerProduct.brand.orEmpty(), style = ltkThemeTypography.bodyMedium.mergeFontWeight(FontWeight.Bold))
                Text(text = retailerProduct.title.orEmpty(), style = ltkThemeTypography.bodyMedium)
                // Already formatted by updatePrice; empty when no price is known.
                Text(text = state.price.value, style = ltkThemeTypography.bodyLarge.mergeFontWeight(FontWeight.Bold))
                // In-stock text is drawn in the strong colour and out-of-stock text in grey.
                Text(
                    text = state.availabilityText.value,
                    style = ltkThemeTypography.bodySmall.mergeColor(if (state.isAvailable.value) TextColors.stronger else RunwayColors.baseGreyBlue400)
                )
            }
        }
        // One row per option; the picked value is looked up with the same name-or-id key that
        // selectOption and findSelectedVariant use, so the highlighted border matches the resolved
        // variant.
        items(state.options.value) { option ->
            val picked = state.selectedOptions.value[option.name ?: option.id]
            Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(text = option.name.orEmpty(), style = ltkThemeTypography.bodyMedium.mergeFontWeight(FontWeight.Bold))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
                    // The picked value gets the strong border; a tap updates the picks, and the
                    // states it changes recompose the sheet.
                    items(option.values) { value ->
                        Box(
                            modifier = Modifier
                                .border(
                                    1.dp,
                                    if (value == picked) TextColors.stronger else RunwayColors.baseGreyBlue50,
                                    RoundedCornerShape(6.dp)
                                )
                                .clickable { state.selectOption(context, option, value) }
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        ) {
                            Text(text = value, style = ltkThemeTypography.bodyMedium)
                        }
                    }
                }
            }
        }
        // A title and body per fetched policy; null text shows as empty.
        items(state.policies.value) { policy ->
            Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(text = policy.title.orEmpty(), style = ltkThemeTypography.bodyMedium.mergeFontWeight(FontWeight.Bold))
                Text(text = policy.body.orEmpty(), style = ltkThemeTypography.bodySmall)
            }
        }
        item {
            val variant = state.selectedVariant.value
            // Both buttons need a picked variant that is in stock.
            val enabled = variant != null && state.isAvailable.value
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Uses the same enabled flag as Checkout.
                VariantsButton(
                    text = stringResource(R.string.product_variants_add_to_cart),
                    enabled = enabled,
                    testTag = "btn_product_variants_add_to_cart",
                    modifier = Modifier.weight(1f)
                ) {
                    // The button is disabled without a variant, but the captured value is
                    // nullable, so the lambda returns without a request.
                    variant ?: return@VariantsButton
                    // The request takes the retailer and product ids from the product snapshot and
                    // the quantity from the state, and the state itself is also passed along.
                    NavStateCache.cartDataState.addToCarts(
                        coroutineScope,
                        AddToCartPostRequest(
                            retailerId = retailerProduct.retailerId.orEmpty(),
                            retailerProductVariantId = variant.id,
                            quantity = state.quantity.value,
                            contentProductId = retailerProduct.id.orEmpty(),
                        ),
                        state
                    )
                }
                // Checkout reads the picked variant again itself.
                VariantsButton(
                    text = stringResource(R.string.checkout),
                    enabled = enabled,
                    testTag = "btn_product_variants_checkout",
                    modifier = Modifier.weight(1f)
                ) { state.checkout() }
            }
        }
    }
}

/**
 * A weighted button; a disabled one is grey and ignores taps, because clickable gets the same
 * enabled flag.
 */
@Composable
private fun VariantsButton(text: String, enabled: Boolean, testTag: String, modifier: Modifier, onClick: () -> Unit) {
    // The background comes before the padding, so the colour and the tap area also cover the 14 dp
    // of vertical padding.
    Box(
        modifier = modifier
            .UiTracking(testTag = testTag)
            .background(if (enabled) TextColors.stronger else RunwayColors.baseGreyBlue300, RoundedCornerShape(6.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        // The label is white on both backgrounds.
        Text(text = text, style = ltkThemeTypography.bodyMedium.mergeFontWeight(FontWeight.Bold).mergeColor(RunwayColors.baseWhite))
    }
}
