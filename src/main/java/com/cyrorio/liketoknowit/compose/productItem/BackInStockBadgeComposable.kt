/*
 * Draws the uppercase back-in-stock label for product items in two forms: a white-on-black badge
 * and plain black text. Both use the body4 style and a 2dp top offset.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun BackInStockBadgeComposable() {
    LtkTheme(false) {
        // The first padding comes before background, so the 2dp top gap stays outside the black
        // fill. The second padding sits inside it, leaving 4dp on each side, 2dp above and 1dp
        // below the text.
        Box(
            Modifier
                .padding(top = 2.dp)
                .background(Color.Black)
                .padding(
                    start = 4.dp,
                    top = 2.dp,
                    end = 4.dp,
                    bottom = 1.dp
                )
        ) {
            Text(
                text = stringResource(R.string.label_back_in_stock).uppercase(),
                color = Color.White,
                style = LtkTheme.typography.defaultTextStyle.body4
            )
        }
    }
}

@Composable
fun BackInStockTextComposable() {
    LtkTheme(false) {
        // Unlike the badge, this variant has no background, so the top padding is its only
        // spacing.
        Text(
            text = stringResource(R.string.label_back_in_stock).uppercase(),
            modifier = Modifier
                .padding(top = 2.dp),
            color = Color.Black,
            style = LtkTheme.typography.defaultTextStyle.body4,
        )
    }
}
