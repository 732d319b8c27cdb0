/*
 * Draws the wishlist options as a dialog driven entirely by flags on a WishlistDataVM. Each button
 * clears menuClicked before it hands control on: editing goes to the VM's changeMode, and deleting
 * goes to the deleteClicked flag. The menu is therefore already closed when the next step draws.
 * The title comes from the VM, and the tracking tags identify each row.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.wishlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.largeBoldTextStyle
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Options of the shown wishlist, shown while state.menuClicked is true: edit the list (not for a
 * list shared with the user) or delete it, which asks through [WishlistDeleteAlertDialog]. Every
 * exit path sets menuClicked back to false.
 */
@Composable
fun WishlistMenuAlertDialog(
    state: WishlistDataVM,
) {
    // A tap outside the dialog or the back key sends this dismiss request. It only closes the menu
    // and starts no other action.
    Dialog(onDismissRequest = { state.menuClicked.value = false }) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(RunwayColors.baseWhite),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is the list's effective display name. Its tag is prefixed with the VM's
            // testTag, while the button tags are fixed strings.
            Text(
                state.effectiveDisplayName,
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking("${state.testTag}_lbl_menu_title")
                    .padding(start = 16.dp, top = 16.dp, bottom = 8.dp),
                style = largeBoldTextStyle()
            )
            // For a shared collection the edit button is not drawn at all, which leaves only
            // delete and cancel.
            if (!state.isThisASharedCollection()) {
                LTKButton(
                    stringResource(R.string.edit_wishlist), {
                        // The menu flag is cleared before changeMode runs, so the menu stays
                        // closed whatever the mode change does.
                        state.menuClicked.value = false
                        state.changeMode()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .UiTracking("lbl_menu_edit_action")
                        .padding(start = 16.dp, end = 16.dp, top = 8.dp),
                    style = LTKButtonStyle.Secondary,
                    size = LTKButtonSize.Medium
                )
            }
            LTKButton(
                stringResource(R.string.delete_wishlist), {
                    // Delete performs no deletion here. It swaps one flag for another, and the
                    // confirmation is driven by whatever reads deleteClicked.
                    state.menuClicked.value = false
                    state.deleteClicked.value = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking("lbl_menu_delete_action")
                    .padding(start = 16.dp, end = 16.dp, top = 8.dp),
                style = LTKButtonStyle.Secondary,
                size = LTKButtonSize.Medium
            )
            // Cancel is the only Primary-styled button and the only one with bottom padding, which
            // closes off the column.
            LTKButton(
                stringResource(R.string.cancel), {
                    state.menuClicked.value = false
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking("lbl_menu_cancel_action")
                    .padding(16.dp),
                style = LTKButtonStyle.Primary,
                size = LTKButtonSize.Medium
            )
        }
    }
}
