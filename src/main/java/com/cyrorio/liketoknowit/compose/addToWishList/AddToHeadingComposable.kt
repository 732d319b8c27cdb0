/*
 * Draws the header of the add-to-wish-list sheet: a title on the left, a round close button on the
 * right and a small gap below them. The view model is used only inside the close button's click
 * handler, where its item state's bottom-sheet delegate is dismissed, so nothing from it affects
 * the layout.
 */
package com.cyrorio.liketoknowit.compose.addToWishList

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.addToWishList.viewmodels.AddToWishListVM
import com.cyrorio.liketoknowit.compose.theme.color_gray_search_border
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun AddToHeadingComposable(state: AddToWishListVM) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The Box has no weight, so the Row measures it first and weight(5f) gives the title
            // all remaining width, which pushes the close button to the end. wrapContentWidth
            // keeps the text left-aligned within that span. The two paddings stack to 12 + 32 =
            // 44dp above the text and 12dp below it.
            Text(
                modifier = Modifier
                    .UiTracking(
                        testTag = "lbl_add_to_wish_list_title",
                        trackingAttrs = mapOf("elementType" to "Text", "elementName" to "Text", "screenName" to "AddToWishList")
                    )
                    .weight(5f)
                    .padding(vertical = 12.dp)
                    .wrapContentWidth(Alignment.Start)
                    .padding(top = 32.dp),
                text = stringResource(R.string.add_to_wishlist), style = RunwayTypography.subtitle2
            )
            // The Box's 32dp top padding puts the button 12dp higher than the title text.
            // clickable comes after padding, so only the inner 42dp area responds to taps, not the
            // padding above it.
            Box(
                modifier = Modifier
                    .UiTracking(
                        testTag = "add_to_wishlist_box",
                        trackingAttrs = mapOf("elementType" to "Clickable", "elementName" to "ClickableBox", "screenName" to "AddToWishList")
                    )
                    .padding(top = 32.dp)
                    .clickable(onClick = {
                        // Close the wish list bottom sheet
                        state.itemState.bottomSheetDelegate.dismiss()
                    }),
                contentAlignment = Alignment.TopStart
            ) {
                // background comes before padding, so the circle fills the full 42dp square. The
                // icon is drawn in the band left after 12dp top and bottom padding, which is 42 -
                // 24 = 18dp high at the full 42dp width.
                Image(
                    modifier = Modifier
                        .UiTracking(
                            "btn_close",
                            "close button",
                            trackingAttrs = mapOf("type" to "Clickable", "component" to "ClickableImage", "screen" to "AddToWishList")
                        )
                        .size(42.dp)
                        .background(color_gray_search_border, CircleShape)
                        .padding(vertical = 12.dp),
                    painter = painterResource(id = R.drawable.ic_close_dark_vector),
                    contentDescription = "close button"
                )
            }
        }
        // Sits in the Column after the Row, so the 4dp gap separates the whole header from
        // whatever the caller places below it.
        AddToSpacerComposable(4.dp)
    }
}
