/*
 * Shows a modal bottom sheet with an optional loader, a heading, a fixed create-new row and one
 * row per entry in state.state.data. When it first enters composition, it turns the loader on and
 * asks the view model to fetch data. Every child composable reads the same AddToWishListVM. Hiding
 * by swipe is refused, so the sheet closes only through itemState.bottomSheetDelegate.dismiss().
 */
package com.cyrorio.liketoknowit.compose.addToWishList

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.addToWishList.viewmodels.AddToWishListVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

@Composable
fun AddToWishListBottomSheetComposable(state: AddToWishListVM) {
    // skipPartiallyExpanded makes the sheet open straight to full expansion instead of stopping at
    // half height.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        // The sheet may not be hidden by a gesture; it is closed through the delegate
        confirmValueChange = {
            return@rememberModalBottomSheetState it != SheetValue.Hidden
        }
    )
    // The constant key runs this block once each time the sheet enters composition; recomposition
    // does not start it again.
    LaunchedEffect("") {
        // The loader flag is set before fetchData(true) so the loader shows while the request is
        // in progress.
        state.showLoader.value = true
        state.fetchData(true)
    }
    LtkTheme(false) {
        ModalBottomSheet(
            onDismissRequest = {
                state.itemState.bottomSheetDelegate.dismiss()
            },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 23.dp, topEnd = 23.dp),
            content = {
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    if (state.showLoader.value) {
                        AddToLoaderComposable(state)
                    }

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        AddToHeadingComposable(state)

                        // fillMaxHeight(0.75f) limits the list to three quarters of the height
                        // available; for example, 800dp available gives a 600dp list.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight(0.75f)
                                .defaultMinSize(minWidth = 250.dp),
                            flingBehavior = maxScrollFlingBehavior(),
                        ) {
                            // The create-new row always comes first, so data entry i sits at list
                            // position i + 1.
                            item {
                                AddToCreateNewComposable(state)
                            }
                            // Each row receives only its index and reads its own entry from state.
                            items(state.state.data.size) { index ->
                                AddToItemComposable(
                                    state = state,
                                    index = index
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}
