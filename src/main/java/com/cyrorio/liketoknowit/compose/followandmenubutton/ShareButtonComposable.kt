/*
 * Draws the profile's share button as a tinted share icon followed by a spacer. The icon is square
 * with sides of FollowButtonVM.shareButtonSide, and a tap calls the followButtonVM's
 * shareButtonClick. The spacer makes up the remaining width up to shareButtonWidth.
 */
package com.cyrorio.liketoknowit.compose.followandmenubutton

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
internal fun ShareButtonComposable(
    state: ProfileVM
) {
    Icon(
        painter = painterResource(id = R.drawable.ic_share_vector),
        contentDescription = null,
        modifier = Modifier
            .UiTracking(
                testTag = "btn_img_share",
                trackingAttrs = mapOf("elementType" to "Button", "elementName" to "Button")
            )
            .width(FollowButtonVM.shareButtonSide)
            .height(FollowButtonVM.shareButtonSide)
            .clickable(
                onClick = {
                    state.followButtonVM.shareButtonClick.invoke()
                }
            )
            .padding(6.dp),
        tint = TextColors.stronger
    )

    // Fills the rest of the share button width next to the icon
    Spacer(Modifier.width(FollowButtonVM.shareButtonWidth - FollowButtonVM.shareButtonSide))
}
