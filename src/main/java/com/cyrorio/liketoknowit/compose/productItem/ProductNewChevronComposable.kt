/*
 * Draws a compact sale badge: a small chevron icon followed by one bold white label, in a row
 * whose height and minimum width come from the ProductImageVM badge size. The label is resolved
 * first. It is then drawn with the file-level styles, which remove font padding and trim line
 * height so the short text sits centered beside the icon.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductImageVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.promotion.saleBadgeLabelOr

@Composable
fun ProductNewChevronComposable(state: ProductImageVM, badgeText: String? = null) {
    // The label comes from saleBadgeLabelOr, given the caller's badgeText and the localized
    // default string. The default string is read on every composition because it is an eager
    // argument, even when badgeText is supplied.
    val badgeLabel = saleBadgeLabelOr(badgeText, stringResource(R.string.sale_badge_default))

    // LocalTextStyle.current inside the Text is read within LtkTheme, so the label's base style is
    // whatever that theme provides.
    LtkTheme {
        // Height is fixed to badgeSize.height, but width only has a floor, so a long label widens
        // the row. With the text at its 86 dp cap, the content spans 4 + 10 + 3 + 86 + 4 = 107 dp.
        Row(
            modifier = Modifier
                .height(state.badgeSize.height)
                .widthIn(min = state.badgeSize.width)
                .padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            //Discount Chevron image
            Image(
                painter = painterResource(R.drawable.ic_deal_sale_badge),
                contentDescription = null,
                modifier = Modifier
                    .UiTracking("img_deal_sale_badge")
                    .size(10.dp)
            )

            // Badge description text
            Text(
                text = badgeLabel,
                modifier = Modifier
                    .UiTracking("lbl_product_sale_badge_text")
                    .padding(start = 3.dp)
                    .widthIn(max = PRODUCT_SALE_BADGE_TEXT_MAX_WIDTH_DP.dp),
                color = RunwayColors.baseWhite,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = LocalTextStyle.current.copy(
                    platformStyle = badgeGlyphCenteringStyle,
                    lineHeightStyle = badgeGlyphLineHeightStyle,
                )
            )

        }
    }
}

/**
 * Caps the label's width in dp. Longer text stays on one line and is cut off with an ellipsis.
 */
private const val PRODUCT_SALE_BADGE_TEXT_MAX_WIDTH_DP = 86

/**
 * Turns off Android's extra font padding above and below glyphs, so the text box fits the glyphs
 * and centers against the 10 dp icon.
 */
private val badgeGlyphCenteringStyle = PlatformTextStyle(includeFontPadding = false)

/**
 * Centers the text within its line height and trims the spare space above the first line and below
 * the last. This keeps the single-line label no taller than its glyphs.
 */
private val badgeGlyphLineHeightStyle = LineHeightStyle(
    alignment = LineHeightStyle.Alignment.Center,
    trim = LineHeightStyle.Trim.Both
)
