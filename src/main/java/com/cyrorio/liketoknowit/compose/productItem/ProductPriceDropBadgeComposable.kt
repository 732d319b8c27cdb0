/*
 * Shows a price-drop badge: a bold white label from R.string.price followed by a downward arrow
 * icon. ProductPriceDropBadgeComposable only adds the LtkTheme wrapper.
 * PriceDropIconAndTextComposable builds the row itself and can be placed inside an existing themed
 * layout.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.LtkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeLetterSpacing
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Themed entry point with no parameters, so its content cannot be changed by callers.
 */
@Composable
fun ProductPriceDropBadgeComposable() {
    LtkTheme {
        PriceDropIconAndTextComposable()
    }
}

/**
 * Each child overrides the row's Top alignment with its own CenterVertically, so the text and
 * arrow center on each other whatever their heights. Each also has 4 dp of start padding: 4 dp
 * before the label and 4 dp between label and arrow.
 */
@Composable
fun PriceDropIconAndTextComposable() {
    // The bare Modifier makes the row wrap its content, and the function takes no modifier from
    // callers. The label style starts from bodyMedium and overrides family, size, color and letter
    // spacing in turn.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Description text
        Text(
            text = stringResource(R.string.price),
            modifier = Modifier
                .UiTracking("price_drop_text")
                .align(Alignment.CenterVertically)
                .padding(start = 4.dp),
            maxLines = 1,
            style = LtkThemeTypography.bodyMedium
                .mergeFontFamily(boldFontFamily)
                .mergeFontSize(verySmallTextSize)
                .mergeColor(RunwayColors.baseWhite)
                .mergeLetterSpacing(0.1.sp),
        )

        // Chevron image that indicates price has decreased
        Image(
            painter = painterResource(R.drawable.ic_price_drop_arrow_down),
            contentDescription = null,
            modifier = Modifier
                .UiTracking("price_drop_icon")
                .align(Alignment.CenterVertically)
                .padding(start = 4.dp)
        )
    }
}
