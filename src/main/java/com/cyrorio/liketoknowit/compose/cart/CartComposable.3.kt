package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.AppTypography
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.colorDark_Rs
import com.cyrorio.liketoknowit.compose.theme.colorFollowButton_Green_Rs
import com.cyrorio.liketoknowit.compose.theme.colorFollowButton_Inverse_Rs
import com.cyrorio.liketoknowit.compose.theme.colorGrey_Rs
import com.cyrorio.liketoknowit.compose.theme.colorText_Default_Rs
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.mergeLetterSpacing
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.StringUtils
import common.extensions.KotlinExtensions.toDoubleOrZero

/**
 * Lays out the cart footer at the bottom of its space. The checkout button is always drawn last,
 * whichever branch runs above it.
 */
@Composable
private fun ShowCheckout(
    vm: LTKShoppingCartDataVM
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start
    ) {
        // When checkout is disabled, the promo note, subtotal and shipping rows are replaced by
        // the unavailable-item warning and the remove button.
        if (vm.checkoutEnabled.value) {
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
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp), horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            )
            {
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
                    // Each variant is matched against every available cart item, so a variant with
                    // no available cart item adds nothing. A variant matched by two cart items is
                    // counted once for each item.
                    for (prodVar in  vm.cartsResponse.value.retailerProductVariants) {
                        for(item in vm.availableCartItems.value) {
                            if(item.retailerProductVariantId == prodVar.id) {
                                // List price is used only when a non-empty sale price equals it
                                // exactly as a string. A null or empty sale price, or one that
                                // differs from the list price, goes to the sale-price branch.
                                if((prodVar.salePrice ?: "").isNotEmpty() && (prodVar.salePrice ?: "") == (prodVar.price ?: "")) {
                                    // A null quantity counts as one unit. For example, price
                                    // "20.00" and sale price "20.00" with quantity 3 add 60.0 to
                                    // the subtotal.
                                    d += prodVar.price.toDoubleOrZero() * (item.quantity?.toInt()?:1)
                                } else {
                                    d += prodVar.salePrice.toDoubleOrZero() * (item.quantity?.toInt()?:1)
                                }
                            }
                        }
                    }
                    // With no available items, the subtotal label is still drawn but no amount is
                    // shown beside it.
                    if (vm.availableCartItems.value.isNotEmpty()) {
                        // The whole subtotal is formatted in the currency of the first available
                        // item's product details. Other items' currencies are never consulted.
                        val idx = vm.cartsResponse.value.productDetails.find { pd -> pd.id == vm.availableCartItems.value[0].productDetailsId }
                        // Falls back to USD when no product details match that item or its
                        // currency is null.
                        val currencyCodeStringSymbol = idx?.currency?:"USD"
                        // A null result from the formatter shows the bare text "0.0", with no
                        // currency symbol.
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
            // Offered only in the disabled branch, next to the unavailable-item warning.
            ShowRemoveUnavailableButton(vm)
        }
        // Shown in both the enabled and disabled states.
        ShowCartCheckoutButton(vm)
    }
}
