/*
 * Draws a coloured top-end corner shape for a product image, sized from the image side in
 * ProductImageVM and coloured by the promo colour of its current sale.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.cyrorio.liketoknowit.compose.customshapes.TopEndCornerShape
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.compose.theme.getColor
import com.cyrorio.liketoknowit.patcher.model.Sale

@Composable
fun ProductChevronComposable(state: ProductImageVM, sale: Sale?, inset: Dp) {
    // A side of 100.dp with an inset of 8.dp gives a 108.dp square and 4.dp for both half-inset
    // arguments.
    TopEndCornerShape(
        Modifier.width(state.side.value + inset).height(state.side.value + inset),
        (inset / 2),
        (inset / 2),
        getColor(state.sales.value?.promoColor),
    )
}
