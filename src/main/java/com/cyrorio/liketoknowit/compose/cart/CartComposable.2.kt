/*
 * Shows a cart warning message as a full-width, centred banner at the bottom of the space it is
 * given. The banner is lifted above the on-screen keyboard while the keyboard is open.
 */
package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.theme.colorInverse
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.imePadding
import androidx.compose.ui.text.buildAnnotatedString

@Composable
fun ShowWarningToast(message: String) {
    // The text colour is set inside the annotated string by passing the message and colorInverse
    // to appendColorText.
    val annotatedString = buildAnnotatedString {
        appendColorText(message, colorInverse)
    }

    // The Column's height follows its content by default, so Arrangement.Bottom moves the banner
    // down only when the parent requires more height than the Text needs.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp).imePadding(),
        verticalArrangement = Arrangement.Bottom
    ) {
        // Background comes before padding, so the warning colour also fills the padded area around
        // the text.
        Text(
            text = annotatedString,
            modifier = Modifier
                .UiTracking(UI_CART_WARNING_TOAST)
                .background(color = warningToastColor)
                .fillMaxWidth()
                .padding(vertical = spacing_2, horizontal = spacing_1)
            ,
            textAlign = TextAlign.Center,
            style = mergeFontSize(ltkThemeTypography.labelLarge, spacing_3)
        )
    }
}
