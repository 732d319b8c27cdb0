package com.cyrorio.liketoknowit.compose.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.AppTypography
import com.cyrorio.liketoknowit.compose.theme.colorGrey_Rs
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeLetterSpacing
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

// Centered row with the notice that orders are processed and fulfilled by the merchant.
@Composable
private fun ShowLegalTerms() {

    // fillMaxWidth lets Arrangement.Center center the label across the full width; a wrap-content
    // row would leave it at the parent's start.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The style starts from tinyText and each merge replaces one attribute: font family, size,
        // grey color, then 1.sp letter spacing. The align call repeats the row's vertical
        // centering, and the top padding counts toward the text's measured height.
        Text(
            modifier = Modifier
                .UiTracking("lbl_legal_advice_shopify_text")
                .padding(top = 10.dp)
                .align(
                    Alignment.CenterVertically
                ),
            text = stringResource(R.string.orders_are_processed_and_fulfilled_by_merchant),
            style = AppTypography.tinyText.mergeFontFamily(appFontFamily)
                .mergeFontSize(verySmallTextSize).mergeColor(colorGrey_Rs)
                .mergeLetterSpacing(1.sp)
        )
    }
}
