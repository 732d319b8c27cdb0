/*
 * Draws the top bar of the wishlist screen from a WishlistDataVM and switches its layout on
 * state.mode. A back arrow on the left calls Backstack.onAppBack(). In VIEW mode the middle shows
 * the collection name and, sometimes, a product count, and the right side shows an overflow icon
 * that opens the menu dialog. In any other mode the middle shows an edit title and the right side
 * shows a Done action. Done saves the edited name, removes wishes and then calls changeMode. The
 * dialogs are driven by the menuClicked and deleteClicked flags held on the same state object.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.wishlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.editTextSize
import com.cyrorio.liketoknowit.compose.theme.largeBoldTextStyle
import com.cyrorio.liketoknowit.compose.theme.largeNormalTextStyle
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Stateless apart from the passed-in view model; every branch and every click handler reads or
 * writes fields on state.
 */
@Composable
internal fun WishlistHeader(state: WishlistDataVM) {
    // Horizontal layout: a fixed-size arrow, then a weight(1f) middle slot that takes all leftover
    // width, then a trailing action.
    Row(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 18dp arrow is clipped to a circle on a white background, so it shows as a round
        // white button.
        Image(
            painter = painterResource(id = R.drawable.ic_left_arrow_deal),
            contentDescription = "creators_thumbnail_image",
            modifier = Modifier
                .UiTracking(
                    testTag = "img_nav_back_arrow",
                    trackingAttrs = mapOf("action" to "Clickable", "component" to "ClickableImage", "screen" to "WishListScreen")
                )
                .size(18.dp)
                .clip(CircleShape)
                .background(RunwayColors.baseWhite)
                .padding(end = 1.dp)
                .align(Alignment.CenterVertically)
                .clickable { Backstack.onAppBack() },
        )

        // This check and the one for the trailing action read the same mode value in one
        // composition, so the title and the right-hand control always change together.
        if (state.mode.value == WishlistDataVM.Mode.VIEW) {
            // The 28dp end padding on the middle slot matches the edit-mode title, so the text
            // sits in the same place in both modes.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 28.dp)
                    .align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(modifier = Modifier.UiTracking(
                    testTag = "${state.testTag + "_wish_collection_name"}"
                ),
                    text = state.effectiveDisplayName,
                    style = largeBoldTextStyle(),
                    textAlign = TextAlign.Center,
                )

                // The count line appears only in wish-collection view and only when there is at
                // least one product. A count of zero hides the line instead of showing a zero.
                if(state.isViewingWishCollection && state.displayedProductCount > 0) {
                    // The count both picks the plural form and fills the format argument. For
                    // example, 1 picks the singular string and 3 picks the plural string with "3"
                    // inserted.
                    val countText = pluralStringResource(R.plurals.products_count, state.displayedProductCount, state.displayedProductCount)
                    Text(
                        modifier = Modifier.UiTracking(
                            testTag = "${state.testTag + "_wish_collection_product_count"}"
                        ),
                        text = countText,
                        style = ltkThemeTypography.bodySmall.mergeFontSize(verySmallTextSize).mergeColor(TextColors.weak),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        } else {
            Text(
                text = stringResource(R.string.edit_wishlist),
                style = largeNormalTextStyle(),
                modifier = Modifier
                    .weight(1f)
                    .UiTracking(
                        testTag = "${state.testTag + "_wish_collection_edit_title"}"
                    )
                    .padding(end = 28.dp)
                    .align(Alignment.CenterVertically),
                textAlign = TextAlign.Center
            )
        }

        // The overflow icon only raises the menuClicked flag, and the dialog below reacts to that
        // flag.
        if (state.mode.value == WishlistDataVM.Mode.VIEW) {
            Image(
                modifier = Modifier
                    .UiTracking(
                        testTag = "img_more",
                        trackingAttrs = mapOf("action" to "Clickable", "component" to "ClickableImage", "screen" to "WishListScreen")
                    )
                    .width(12.dp)
                    .align(Alignment.CenterVertically)
                    .clickable { state.menuClicked.value = true },
                painter = painterResource(id = R.drawable.ic_more_vert_dark_vector),
                contentDescription = null,
                contentScale = ContentScale.Crop,
            )
            // Each dialog is composed only while its flag is true, so clearing the flag removes
            // it. This header never sets deleteClicked itself.
            if (state.menuClicked.value) {
                WishlistMenuAlertDialog(state)
            }
            if (state.deleteClicked.value) {
                WishlistDeleteAlertDialog(state)
            }
        } else {
            // Done is the only way out of edit mode shown here.
            Text(text = stringResource(R.string.done),
                modifier = Modifier
                    .UiTracking(
                        testTag = "${state.testTag + "done_action"}",
                        trackingAttrs = mapOf("action" to "Clickable", "component" to "ClickableText", "screen" to "WishListScreen")
                    )
                    .padding(start = 8.dp)
                    .align(Alignment.CenterVertically)
                    .clickable {
                        // The name is saved and the wishes are removed first, and changeMode runs
                        // last, after both edits have been applied.
                        state.setEditedName()
                        state.removeWishes()
                        state.changeMode()
                    },
                style = ltkThemeTypography.bodyMedium
                    .mergeFontFamily(appFontFamily)
                    .mergeFontSize(editTextSize)
                    .mergeColor(TextColors.Link.default)
            )
        }
    }
}
