/*
 * Draws the cart's checkout bar: a row with the subtotal text read from the view model and a
 * button that calls the view model's checkout action. Both elements carry tracking ids.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.wrapContentSize
import com.cyrorio.liketoknowit.compose.theme.colorDark

@Composable
private fun ShowCheckout(vm: LTKShoppingCartDataVM) {
    // The box spans the full width and places the row at its bottom centre.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter
    ) {
        Row(
            modifier = Modifier.padding(top = 16.dp, start = 16.dp, end = 16.dp,
                bottom = 16.dp).wrapContentSize(),
            horizontalArrangement = Arrangement.spacedBy(spacing_1),
        ) {
            // weight(1f) gives the subtotal whatever width the button leaves, so the button stays
            // at the end of the row.
            Text(
                modifier = Modifier
                    .UiTracking(UI_CART_SUBTOTAL_TXT)
                    .weight(1f)
                ,
                text = vm.subTotal.value,
                style = mergeColor(mergeFontSize(ltkThemeTypography.bodyMedium, spacing_2_5), colorDark)
            )

            // The click calls vm.cartCheckout() on each tap. The label comes from string
            // resources.
            LtkButton(
                text = stringResource(R.string.cart_checkout),
                trackingId = UI_CART_CHECKOUT_BTN,
                onClick = { vm.cartCheckout() }
            )
        }
    }
}
