package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.colorDark
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.colorLightestGray
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

// Back-navigation callback used by the cart screen.
private fun onCartAppBack() {
    Backstack.onAppBack()
}

/**
 * Only lays out the banner. The function holds no state or timer, so when and how long it shows is
 * up to the caller.
 */
@Composable
fun ShowWarningToast(message: String) {
    // Padding comes first, so the 20dp margin sits outside the background and border. Clip comes
    // last, so the rounding applies to the children (the dark icon panel and the text).
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
            .background(color = colorInverse)
            .border(
                width = 1.dp,
                color = colorLightestGray,
                shape = RoundedCornerShape(6.dp)
            )
            .clip(RoundedCornerShape(6.dp)),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 66dp panel sets the minimum row height. A message taller than that (over 46dp
        // of text plus 20dp padding) grows the row, and the panel stays 66dp, centred vertically.
        Box(
            modifier = Modifier
                .width(48.dp)
                .height(66.dp)
                .background(color = colorDark),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Align.Center overrides the box's TopStart, centring the icon in the 24x24 area.
                Image(
                    painter = painterResource(
                        id = R.drawable.ic_warning_cart),
                    contentDescription = "cart_added_checkmark_confirmation",
                    modifier = Modifier
                        .UiTracking("cart_added_checkmark_confirmation")
                        .align(Alignment.Center))
            }
        }

        // fillMaxWidth here takes the width left after the 48dp panel. The textAlign argument
        // overrides the style's alignment, and both are Center.
        Text(
            text = message,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 10.dp, bottom = 10.dp, end = 20.dp),
            style = ltkThemeTypography.bodyMedium.mergeFontFamily(
                fontFamily = appFontFamily
            ).mergeFontWeight(
                fontWeight = FontWeight.Bold
            ).mergeFontSize(
                fontSize = defaultTextSize
            ).mergeColor(
                color = colorDark
            ).mergeTextAlign(
                TextAlign.Center
            ),
            textAlign = TextAlign.Center
        )
    }
}
