/*
 * Renders the daily drops header as a subtitle2 title line followed by a weaker-coloured body2
 * subtitle, both from string resources and wrapped in LtkTheme.
 */
package com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropheadercomposable

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun DailyDropHeaderComposable() {
    // The theme wraps both texts, so the RunwayTypography styles are applied inside it.
    LtkTheme {
        Text(
            text = stringResource(R.string.daily_drops_title),
            style = RunwayTypography.subtitle2
        )
        // The subtitle sets its colour explicitly to TextColors.weak, while the title sets no
        // colour.
        Text(
            text = stringResource(R.string.daily_drops_sub_title),
            color = TextColors.weak,
            style = RunwayTypography.body2
        )
    }
}
