/*
 * Draws a one-line, bold, white text badge on a dark chip. Only the chip's top-left and
 * bottom-right corners are rounded, by 6 dp; the other two are square. Only the font size comes
 * from ProductBadgeSize.Default.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.galnerel.runway.foundations.RunwayColors

/**
 * A text badge on a product tile: [ltkBadgeText] in white on a dark rounded chip, at the default
 * badge size.
 */
@Composable
fun BadgeContent(ltkBadgeText: String) {
    val size = ProductBadgeSize.Default
    // The clip comes before the background so the fill takes the chip shape. The padding after it
    // sits inside the chip.
    Box(
        modifier = Modifier
            .UiTracking("bdg_product_text")
            .clip(RoundedCornerShape(6.dp, 0.dp, 6.dp, 0.dp))
            .background(RunwayColors.baseGreyBlue700)
            .padding(horizontal = 4.dp, vertical = 1.dp),
    ) {
        // maxLines = 1 keeps a long text on one line instead of making the chip taller.
        Text(
            text = ltkBadgeText,
            color = RunwayColors.baseWhite,
            fontSize = size.fontSize,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}
