/*
 * Renders an uppercase "shop now" button that calls the caller's click handler only when
 * `NetworkUtilities.isOnlineOrToast()` returns true, and tags the button for UI tracking. The
 * label's font size is multiplied by a remembered scale factor. Each layout pass that overflows
 * shrinks that factor by 10%, which recomposes the text until it fits on one line or the factor
 * falls to 0.1 or below.
 */
package com.cyrorio.liketoknowit.compose.giftguidebanner

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

/**
 * The optional index is appended to the test tag, so index 2 gives "btn_shop_now2" and null gives
 * "btn_shop_now".
 */
@Composable
fun ShopNowButtonComposable(modifier: Modifier, onClick: () -> Unit, index: Int? = null) {
    // Shrinks the label until it fits on a single line
    val textScale = remember { mutableStateOf(1f) }

    Button(
        onClick = {
            if (NetworkUtilities.isOnlineOrToast()) {
                // When the online check fails, the click is dropped here.
                onClick()
            }
        },
        modifier = modifier.UiTracking(
            testTag = "${"btn_shop_now${index?.toString() ?: ""}"}",
            trackingAttrs = mapOf("elementType" to "Button", "elementName" to "Button"),
        ),
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = TextColors.stronger,
            contentColor = RunwayColors.baseWhite,
        ),
    ) {
        // Turning off soft wrap and limiting the label to one line stops long text from wrapping,
        // so it shows up as `hasVisualOverflow`, which drives the shrinking.
        Text(
            text = stringResource(id = R.string.shop_now).uppercase(),
            overflow = TextOverflow.Visible,
            softWrap = false,
            maxLines = 1,
            onTextLayout = { textLayoutResult ->
                if (textLayoutResult.hasVisualOverflow && textScale.value > 0.1f) {
                    // The scale goes 1, 0.9, 0.81 and so on, and stops after 22 shrinks at about
                    // 0.098. It is remembered and never grows back, even if more space becomes
                    // available later.
                    textScale.value *= 0.9f
                }
            },
            style = ltkThemeTypography.bodySmall
                .mergeColor(RunwayColors.baseWhite)
                .mergeFontFamily(boldFontFamily)
                .mergeFontSize(smallTextSize * textScale.value)
                .mergeTextAlign(TextAlign.Center),
        )
    }
}
