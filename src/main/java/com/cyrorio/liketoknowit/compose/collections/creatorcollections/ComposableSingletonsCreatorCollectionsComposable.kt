/*
 * Draws two fixed icons, a back chevron and a share glyph, each 24dp, tinted with the stronger
 * text color and tagged with its own tracking key; neither takes parameters or handles clicks.
 */
package com.cyrorio.liketoknowit.compose.collections.creatorcollections

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
internal fun BackArrowIcon() {
    // The content description is what accessibility services announce, and the tracking key is
    // applied before the size is set.
    Icon(
        painter = painterResource(R.drawable.ic_chevron_left_dark_vector),
        contentDescription = "Back",
        modifier = Modifier.UiTracking("img_nav_back_arrow").size(24.dp),
        tint = TextColors.stronger
    )
}

@Composable
internal fun ShareIcon() {
    // Mirrors BackArrowIcon except for the drawable, description and tracking key.
    Icon(
        painter = painterResource(R.drawable.ic_share_vector),
        contentDescription = "Share",
        modifier = Modifier.UiTracking("img_share_button").size(24.dp),
        tint = TextColors.stronger
    )
}
