/*
 * Renders the confirm-delete sheet for the selected shopping cart. It finds the retailer name from
 * the carts response, asks for confirmation, and offers Cancel and Delete. Delete starts
 * removeCart and then closes the sheet. Both buttons close the enclosing DialogFragment, which is
 * found from the current view.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.findFragment
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors

/**
 * The delete-cart confirmation sheet: asks to delete the selected cart (named by its retailer);
 * Delete removes it, and either button closes the dialog fragment that hosts this view.
 */
@Composable
fun CartBottomSheetComposable(state: LTKShoppingCartDataVM) {
    val view = LocalView.current
    // findFragment throws when the view has no fragment. runCatching turns that case into a no-op,
    // so a tap never crashes.
    val dismiss = { runCatching { view.findFragment<DialogFragment>().dismiss() } }
    // Takes the retailer whose id matches the selected cart's retailerId. If none matches, the
    // name is null.
    val retailerName = state.cartsResponse.value.retailers
        .firstOrNull { it.id == state.selectedCart.value.retailerId }?.displayName
    LtkTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(RunwayColors.baseWhite)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // A found name is passed with a leading space (name X becomes " X"), and no name
            // passes an empty string, so the question reads correctly either way.
            Text(
                text = stringResource(R.string.are_you_sure_you_want_to_delete_q, retailerName?.let { " $it" }.orEmpty()),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = ltkThemeTypography.bodyLarge.mergeFontWeight(FontWeight.Bold).mergeColor(TextColors.stronger)
            )
            // Two buttons of equal weight share the row width, 12dp apart.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cancel only dismisses. Clickable is placed before the padding, so the 14dp
                // vertical padding is part of the tap area.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .UiTracking("btn_cart_delete_cancel")
                        .border(1.dp, TextColors.stronger, RoundedCornerShape(6.dp))
                        .clickable { dismiss() }
                        .padding(vertical = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = stringResource(R.string.cancel), style = ltkThemeTypography.bodyMedium.mergeFontWeight(FontWeight.Bold))
                }
                // Delete is the filled button. Removal is started first and the sheet is dismissed
                // after it, in that order.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .UiTracking("btn_cart_delete_confirm")
                        .background(TextColors.stronger, RoundedCornerShape(6.dp))
                        .clickable {
                            // The app scope, so closing the sheet does not cancel the request.
                            state.removeCart(common.CoroutineScope.mainScope)
                            dismiss()
                        }
                        .padding(vertical = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.delete),
                        style = ltkThemeTypography.bodyMedium.mergeFontWeight(FontWeight.Bold).mergeColor(RunwayColors.baseWhite)
                    )
                }
            }
        }
    }
}
