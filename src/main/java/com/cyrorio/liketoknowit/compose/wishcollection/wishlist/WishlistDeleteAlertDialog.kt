/*
 * Shows a modal confirmation before a wishlist collection is deleted, driven entirely by the
 * shared WishlistDataVM. The dialog reads and writes that view model's deleteClicked flag:
 * dismissing, confirming and cancelling all set it back to false, and only the confirm button then
 * calls deleteCollection. Each visible element carries a UiTracking tag; the logo's tag is
 * prefixed with the view model's testTag, while the other tags are fixed strings.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.wishlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import coil.compose.rememberAsyncImagePainter

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.largeBoldTextStyle
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The dialog keeps no state of its own, so the caller decides when it is composed, and closing it
 * works only through state.deleteClicked.
 */
@Composable
fun WishlistDeleteAlertDialog(
    state: WishlistDataVM,
) {
    // Dismissing the dialog resets the delete request flag
    Dialog(onDismissRequest = { state.deleteClicked.value = false }) {
        // Children stack from the top and align to the start, and only the logo overrides this to
        // sit centered.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(RunwayColors.baseWhite),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The launcher icon is loaded through Coil's async painter from a resource id, then
            // cropped to fill a 90dp square.
            Image(
                painter = rememberAsyncImagePainter(model = R.mipmap.ic_launcher),
                contentDescription = "ltk_logo_image",
                modifier = Modifier
                    .UiTracking("${state.testTag}_ltk_logo_delete_dialog")
                    .size(90.dp)
                    .align(Alignment.CenterHorizontally),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop
            )
            Text(
                stringResource(R.string.delete_wishlist_question),
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking("lbl_delete_title_confirmation")
                    .padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
                style = largeBoldTextStyle()
            )
            // The body style starts from the default text style, then merges in the normal-weight
            // font family and start alignment.
            Text(
                stringResource(R.string.your_favorites_will_be_saved_wishlist),
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking("lbl_delete_dialog_desc")
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily).mergeTextAlign(TextAlign.Start)
            )
            LTKButton(
                stringResource(R.string.delete).uppercase(), {
                    // Confirming does two things in one click: it clears the flag so the dialog
                    // closes, then it asks the view model to delete the collection.
                    state.deleteClicked.value = false
                    state.deleteCollection()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking("lbl_delete_dialog_action")
                    .padding(16.dp),
                style = LTKButtonStyle.Secondary,
                size = LTKButtonSize.Medium
            )
            LTKButton(
                stringResource(R.string.cancel).uppercase(), {
                    // Cancel only clears the flag, the same as dismissing, so no deletion takes
                    // place.
                    state.deleteClicked.value = false
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .UiTracking("lbl_cancel_dialog_action")
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                style = LTKButtonStyle.Primary,
                size = LTKButtonSize.Medium
            )
        }
    }
}
