/*
 * Draws an empty box with a 2dp red border and 5dp rounded corners, sized larger than the product
 * image's side by inset in both directions.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.System
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM

@Composable
fun HighlightProductComposable(state: ProductImageVM, inset: Dp) {
    // Width and height both add inset to side, so a side of 100.dp with an inset of 8.dp gives a
    // 108.dp square.
    Box(
        modifier = Modifier
            .width(state.side.value + inset)
            .height(state.side.value + inset)
            .border(2.dp, System.red500, RoundedCornerShape(5.dp))
    )
}
