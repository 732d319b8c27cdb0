/*
 * Holds two shared composable lambdas for screen toolbar icons: a back chevron and a share icon.
 * Each one draws a 24dp icon with a tracking tag, tinted with TextColors.stronger.
 */
package com.cyrorio.liketoknowit.compose.giftguide.profileallpage

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

internal object ComposableSingletonsGiftGuidesProfileGridScreenKt {
    /**
     * These are vars, so a caller can swap in different content.
     */
    internal var backArrowIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_chevron_left_dark_vector),
            "Back",
            Modifier.UiTracking("img_nav_back_arrow")
                .size(24.dp),
            TextColors.stronger
        )
    }
    internal var shareIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_share_vector),
            "Share",
            Modifier.UiTracking("img_share_button")
                .size(24.dp),
            TextColors.stronger
        )
    }
}
