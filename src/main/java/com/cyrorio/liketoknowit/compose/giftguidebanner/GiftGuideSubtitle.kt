/*
 * Shows the banner's subtitle as tracked, clickable text in the bodyLarge style, aligned to the
 * start with 12 dp side padding. A tap calls the view model's onClick only when NetworkUtilities
 * reports a connection.
 */
package com.cyrorio.liketoknowit.compose.giftguidebanner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels.GiftGuideBannerVM
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

@Composable
fun GiftGuideSubtitle(state: () -> GiftGuideBannerVM) {
    // An empty subtitle emits nothing, so it leaves no padding or click target in the layout.
    if (state().subtitle.value.isNotEmpty()) {
        // The network check runs at tap time. remember(state) keeps the same click lambda while
        // the state provider stays the same.
        val modifier = Modifier
            .UiTracking("btn_txt_subtitle", trackingName = null, trackingClass = "Clickable", trackingComponent = "ClickableText")
            .wrapContentWidth(Alignment.Start)
            .wrapContentHeight(Alignment.CenterVertically)
            .padding(start = 12.dp, top = 4.dp, end = 12.dp)
            .clickable(onClick = remember(state) { { if (NetworkUtilities.isOnlineOrToast()) state().onClick() } })
        Text(
            style = ltkThemeTypography.bodyLarge,
            modifier = modifier,
            text = state().subtitle.value
        )
    }
}
