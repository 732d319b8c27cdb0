package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.cart.data.Cart
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
private fun ShowRemoveUnavailableButton(vm: LTKShoppingCartDataVM) {
    // The handler gets this composition-bound scope, so its work is cancelled if the row leaves
    // composition.
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier.padding(top = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        LTKButton(
            title = stringResource(id = R.string.remove_unavailable_items),
            onClick= {
                val selectedCart: Cart = vm.selectedCart.value as Cart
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
 * Full-width checkout button that swaps to a processing state after its first tap.
 */
@Composable
private fun ShowCartCheckoutButton(vm: LTKShoppingCartDataVM) {
    // Coroutines launched on this scope are cancelled when the button leaves composition.
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Both flags are set before the handler runs, so the next recomposition disables the
        // button and shows the processing label even before the checkout work finishes. This
        // blocks a second tap from starting a second checkout.
        Button(
            onClick= {
                vm.checkoutClicked.value = true
                vm.isLoading.value = true
                val selectedCart: Cart = vm.selectedCart.value as Cart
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
            // While checkout is processing, the icon is hidden and only the processing text shows.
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

            // The 10dp start padding spaces the label from the icon. When the icon is hidden, the
            // label keeps that offset.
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
