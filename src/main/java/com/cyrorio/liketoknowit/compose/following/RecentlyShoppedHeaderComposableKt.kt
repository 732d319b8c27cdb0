/*
 * Draws a full-width white header row with the recently viewed products title and a right arrow,
 * plus three previews of it. A tap on the row calls the view model's onClick, and the row and its
 * label carry the tracking tags given to trackClickableBox and UiTracking.
 */
package com.cyrorio.liketoknowit.compose.following

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.following.viewmodels.RecentlyShoppedHeaderVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.LtkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.tracking.trackClickableBox

@Composable
fun RecentlyShoppedHeaderComposable(state: RecentlyShoppedHeaderVM){

    LtkTheme {
        // Because clickable comes after padding, only the area inside the 10dp side and 15dp top
        // and bottom padding reacts to taps, while the white background covers the whole row.
        Row(
            modifier = Modifier.trackClickableBox("txt_recently_visited_products_header")
                .fillMaxWidth()
                .background(RunwayColors.baseWhite)
                .padding(horizontal =  10.dp, vertical = 15.dp).clickable { state.onClick() },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1F) lets the text take the width left after the icon is measured, so a long
            // title wraps instead of pushing the arrow out; its 4dp top padding and the icon's 5dp
            // keep the two lined up under Alignment.Top.
            Text(
                modifier = Modifier.UiTracking("lbl_recently_viewed").weight(1F).padding(
                    top = 4.dp,
                ),
                text = stringResource(id = R.string.recently_viewed_products),
                style = LtkThemeTypography.titleMedium,
            )

            // The icon reuses the title string as its content description.
            Icon(
                modifier = Modifier
                    .padding(top = 5.dp, end = 15.dp)
                    .size(20.dp),
                painter = painterResource(id = R.drawable.ic_right_arrow_deal),
                contentDescription = stringResource(id = R.string.recently_viewed_products),
            )
        }
    }
}

/**
 * Previews on a Nexus 5 with a white, a light grey and a night-mode grey background, each with a
 * view model whose click does nothing.
 */
@Composable
@Preview(name = "White Background", showBackground = true, backgroundColor = 0xFFFFFFFF, locale = "auto", device = Devices.NEXUS_5)
@Preview(name = "Grey Background", showBackground = true, backgroundColor = 0xFFF8F8F8, locale = "auto", device = Devices.NEXUS_5)
@Preview(name = "Night Mode", showBackground = true, backgroundColor = 0xFFF8F8F8, locale = "auto",
    device = Devices.NEXUS_5, uiMode = Configuration.UI_MODE_NIGHT_YES
)
fun RecentlyShoppedHeaderPreview() {
    LtkTheme {
        RecentlyShoppedHeaderComposable(RecentlyShoppedHeaderVM({}))
    }
}
