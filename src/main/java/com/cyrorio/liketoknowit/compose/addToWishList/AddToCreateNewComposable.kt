/*
 * Draws a clickable row with a round plus icon next to the "create a new wishlist" label. A tap
 * anywhere in the row copies the wish held by AddToWishListVM into its createState and then starts
 * createNewList. The icon and the label each carry their own UiTracking tag.
 */
package com.cyrorio.liketoknowit.compose.addToWishList

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
fun AddToCreateNewComposable(state: AddToWishListVM) {
    Row(
        modifier = Modifier.clickable {
            // The wish is assigned before createNewList runs, so that call sees the item currently
            // being added.
            state.createState.wish = state.wish
            state.createState.createNewList()
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top ){
        CreateButton()
        CreateText()
    }
}
@Composable
private fun CreateButton(){
    // Modifier order sets the layout. The padding of 12, 12, 12 and 6dp lies outside a 42dp gray
    // circle, and the inner 12dp padding leaves 42 - 24 = 18dp for the icon itself.
    Image(
        painterResource(R.drawable.ic_add_vector_dark),
        contentDescription = "create new wish list",
        modifier = Modifier
            .UiTracking(
                "btn_create_new_wish_list",
                "create new wish list"
            )
            .wrapContentWidth(Alignment.Start)
            .padding(12.dp, 12.dp, 12.dp, 6.dp)
            .size(42.dp)
            .background(
                color_gray_search_border,
                shape = CircleShape
            )
            .padding(12.dp)
    )
}
@Composable
private fun CreateText(){
    // The row aligns its children to the top, so the 22dp top padding is what moves the label down
    // beside the icon. The circle starts 12dp from the top.
    Text(
        text = stringResource(R.string.create_a_new_wishlist),
        modifier = Modifier
            .UiTracking(
                "lbl_add_to_wish_list_title"
            )
            .padding(top = 22.dp),
        style = RunwayTypography.subtitle2
    )
}
