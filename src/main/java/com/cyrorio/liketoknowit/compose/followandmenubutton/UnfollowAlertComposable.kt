/*
 * Shows a confirmation dialog for unfollowing a profile, driven by an UnfollowAlertVM. It reads
 * profileId, followerType and unfollowName from the view model, and writes only its showDialog
 * flag. Dismissing, tapping Cancel or confirming while online all set showDialog to false.
 * Confirming first calls FollowingListFlow.unfollow and afterwards runs the optional
 * onUnfollowCompleted callback. Each interactive element carries a UiTracking tag.
 */
package com.cyrorio.liketoknowit.compose.followandmenubutton

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.UnfollowAlertVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import models.flows.followinglistflow.FollowingListFlow

/**
 * This function never sets showDialog to true, so opening the dialog is up to whoever holds the
 * view model.
 */
@Composable
fun UnfollowAlertComposable(state: UnfollowAlertVM) {
    LtkTheme {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
           ) {
            // The dialog is composed whenever this function runs. A back press or an outside tap
            // reaches onDismissRequest and only closes the dialog, leaving follow state untouched.
            AlertDialog(
                onDismissRequest = {
                    state.showDialog.value = false
                },
                confirmButton = {
                    LTKButton(
                        stringResource(id = R.string.unfollow),
                        onClick = {
                            // Only unfollow when a connection is available; otherwise a toast is shown
                            if (NetworkUtilities.isOnlineOrToast()) {
                                // Unfollow is called before the dialog closes and before the
                                // callback, so onUnfollowCompleted runs only after this call has
                                // returned.
                                FollowingListFlow.unfollow(state.profileId, state.followerType)
                                state.showDialog.value = false
                                // The ?. skips a null callback. When offline, none of these three
                                // steps run and the dialog stays open.
                                state.onUnfollowCompleted?.invoke()
                            }
                        },
                        modifier = Modifier.UiTracking("btn_confirm"),
                        style = LTKButtonStyle.Primary,
                        size = LTKButtonSize.Medium
                    )
                },
                dismissButton = {
                    Text(stringResource(id = R.string.cancel),
                        modifier = Modifier.UiTracking("btn_txt_cancel").padding(12.dp).clickable(enabled = true, onClick = {
                            state.showDialog.value = false
                        }),
                        style = defaultTextStyle()
                            .mergeFontWeight(fontWeight = FontWeight.Bold))
                },
                title = {
                    Text(stringResource(id = R.string.are_you_sure_you_want_to_unfollow_X, state.unfollowName),
                        modifier = Modifier.UiTracking("lbl_unfollow_title_text"),
                        style = defaultTextStyle())
                },
                text = {})
        }
    }
}
