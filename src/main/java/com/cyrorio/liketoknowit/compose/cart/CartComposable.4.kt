/*
 * Shows a cart legal notice: two string resources are joined into one annotated text, each handed
 * to appendColorText with its own colour, then placed top-centre in a full-width padded box.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.text.buildAnnotatedString
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography

@Composable
private fun ShowLegalTerms() {
    // Both resources go into one string, in this order, so they wrap together as a single
    // paragraph.
    val annotatedString = buildAnnotatedString {
        appendColorText(
            stringResource(R.string.cart_you_will_be_directed), colorDisabled
        )
        appendColorText(
            stringResource(R.string.cart_reward_style_terms_conditions), colorInverse
        )
    }

    // Insets are 16dp at each side and 8dp on top, with nothing below.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 0.dp, top = 8.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        // The text carries the UI_CART_LEGAL_TERMS_TXT tracking tag, and its style comes from
        // mergeFontSize with labelLarge and spacing_3.
        Text(
            text = annotatedString,
            modifier = Modifier
                    .UiTracking(UI_CART_LEGAL_TERMS_TXT),
            style = mergeFontSize(ltkThemeTypography.labelLarge, spacing_3)
        )
    }
}
