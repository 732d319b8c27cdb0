/*
 * Shows the given display name as a single centered line of weak-colored body2 text, wrapped in
 * LtkTheme.
 */
package com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropdisplaynamecomposable

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun DailyDropDisplayNameComposable(displayName: String) {
    LtkTheme {
        // A name wider than the available space is cut off with an ellipsis instead of wrapping,
        // so this text never takes more than one line.
        Text(
            text = displayName,
            color = TextColors.weak,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = RunwayTypography.body2
        )
    }
}
