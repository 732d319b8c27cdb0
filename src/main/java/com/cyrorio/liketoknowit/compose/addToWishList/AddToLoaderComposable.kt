/*
 * Shows a centred loading indicator 200dp below the top, for as long as the view model's data list
 * is empty.
 */
package com.cyrorio.liketoknowit.compose.addToWishList

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.addToWishList.viewmodels.AddToWishListVM
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable

@Composable
fun AddToLoaderComposable(state: AddToWishListVM) {
    Box(
        modifier = Modifier
            .padding(top = 200.dp)
            .fillMaxWidth()
            .wrapContentHeight(), contentAlignment = Alignment.Center
    ) {
        // Once data has any item, the Box stays in the layout with no child, but its 200dp top
        // padding still takes up space.
        if (state.state.data.isEmpty())
            LoadingComposable()
    }
}
