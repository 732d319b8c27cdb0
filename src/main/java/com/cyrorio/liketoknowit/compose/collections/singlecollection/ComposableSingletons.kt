/*
 * Holds three composable icon lambdas as vals of one object, so every read returns the same lambda
 * instance. Each one draws a 24dp icon tinted TextColors.stronger and wraps it in a UiTracking
 * modifier.
 */
package com.cyrorio.liketoknowit.compose.collections.singlecollection

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

// Shared icon content used by the single collection screen's top bars.
object ComposableSingletonsSingleCollectionComposableKt {
    /**
     * Uses the same drawable, description and tracking tag as headerBackIcon, so both back icons
     * look and report alike.
     */
    internal val topBarBackIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_chevron_left_dark_vector),
            contentDescription = "Back",
            modifier = Modifier.UiTracking("img_nav_back_arrow").size(24.dp),
            tint = TextColors.stronger
        )
    }

    /**
     * Its tracking tag, img_share_button, is the only one here that differs from the back icons'
     * shared tag.
     */
    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_share_vector),
            contentDescription = "Share",
            modifier = Modifier.UiTracking("img_share_button").size(24.dp),
            tint = TextColors.stronger
        )
    }

    /**
     * This is a separate copy of topBarBackIcon, so a change to one back icon must also be made in
     * the other.
     */
    internal val headerBackIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_chevron_left_dark_vector),
            contentDescription = "Back",
            modifier = Modifier.UiTracking("img_nav_back_arrow").size(24.dp),
            tint = TextColors.stronger
        )
    }
}
