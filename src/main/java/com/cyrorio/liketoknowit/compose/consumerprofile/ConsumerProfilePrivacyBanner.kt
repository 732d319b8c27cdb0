/*
 * Shows the profile privacy notice as a single text line in the Runway subtitle3 style and the
 * weak text color. It is padded 16dp on each side, 8dp above and 4dp below, so it sits close to
 * the content beneath it.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R

/** Profile privacy banner text. */
@Composable
fun ConsumerProfilePrivacyBanner() {
    Text(
        text = stringResource(R.string.consumer_profile_privacy_banner),
        style = RunwayTypography.subtitle3,
        color = TextColors.weak,
        modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 4.dp),
    )
}
