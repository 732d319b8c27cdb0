/*
 * Renders the quiz summary heading as one centred text in the theme's small headline style. It
 * sits in a column padded 48 dp at the top and 24 dp at each side. The caller's modifier comes
 * first, so its placement applies outside this padding.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.quizsummary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Heading of the quiz summary page, above its three numbered steps (QSCenterComposable).
 */
@Composable
fun QSTopComposable(modifier: Modifier) {
    Column(modifier = modifier.padding(top = 48.dp, start = 24.dp, end = 24.dp)) {
        // Tracked as lbl_quiz_summary_title. The text box is centred in the column and its lines
        // are centred within the box.
        Text(
            text = stringResource(R.string.welcome_to_ltk_let_us_connect_you_with_creators),
            style = ltkThemeTypography.headlineSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .UiTracking("lbl_quiz_summary_title")
                .align(Alignment.CenterHorizontally),
        )
    }
}
