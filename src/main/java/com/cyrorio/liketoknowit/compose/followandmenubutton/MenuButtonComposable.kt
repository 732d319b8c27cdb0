/*
 * Draws the profile's overflow ("more") button: a fixed-size tappable box with a vertical-dots
 * image centred inside. Its width and height come from shared FollowButtonVM constants, so it
 * lines up with the follow button's height. A tap opens BlockAndReportDialog, passing the values
 * held by the profile's followButtonVM.
 */
package com.cyrorio.liketoknowit.compose.followandmenubutton

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.publishers.blockprofile.BlockAndReportDialog

@Composable
internal fun MenuButtonComposable(state: ProfileVM, context: Context) {
    Box(
        modifier = Modifier
            .UiTracking(
                testTag = "btn_kebab_menu",
                trackingAttrs = mapOf("elementType" to "Clickable", "elementName" to "ClickableBox")
            )
            .width(width = FollowButtonVM.menuButtonWidth)
            .height(height = FollowButtonVM.followButtonHeight)
            .clickable {
                // The dialog's arguments are read inside the click lambda, so publisher.value is
                // the value current at the moment of the tap, not the one present when the box was
                // composed.
                with(state.followButtonVM) {
                    // The context passed into this composable is handed to the dialog unchanged.
                    BlockAndReportDialog.showDialog(
                        context,
                        publisher.value,
                        reportLtk,
                        reportTarget,
                        isShowViewProfileInMenu,
                        followPublisherLEGACYDelegate
                    )
                }
            }
    ) {
        // Aligning the Row to Box centre keeps the single image centred in the button, whatever
        // menuButtonWidth and followButtonHeight are.
        Row(Modifier.align(Alignment.Center), Arrangement.Start, Alignment.Top) {
            // A null contentDescription leaves the image itself unlabelled for accessibility; only
            // the tracking tag identifies it.
            Image(
                painter = painterResource(id = R.drawable.ic_more_vert_dark_vector),
                contentDescription = null,
                Modifier
                    .UiTracking(
                        testTag = "img_more"
                    )
                    .width(12.dp),
                contentScale = ContentScale.Crop
            )
        }
    }
}
