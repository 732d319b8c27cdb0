/*
 * Renders the products held by a VerticalProductsGridVM as a vertical stack of centred rows, with
 * up to `columns` items per row, inside LtkTheme. The loop uses the view model's mutable
 * `itemIndex` as its cursor during composition, so the view model and the layout share that state.
 * On first composition it also reports a view named "gift-guide-details" with the product list and
 * optional promotion id.
 */
package com.cyrorio.liketoknowit.compose.productsgrid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.productsgrid.viewmodels.VerticalProductsGridVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun VerticalProductsGridComposable(
     state: VerticalProductsGridVM,
     promotionId: String? = null
) {
    // The single lifecycle owner read here is handed to every product item's content.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The Unit key makes this effect run once when the composable enters composition, not on
    // recompositions, so later changes to productItemStates are not reported again.
    LaunchedEffect(Unit) {
        ViewTracking.setCurrentView("gift-guide-details", state.productItemStates, promotionId)

    }
    LtkTheme {
        Column(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // One row per pass, each holding up to `columns` items starting at itemIndex
            state.itemIndex = 0
            do {
                Row(
                    modifier = Modifier
                        .padding(bottom = 6.dp)
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    for (i in 0 until state.columns) {
                        // The column offset i is added to the row's starting index; with 3
                        // columns, the row starting at 3 shows items 3, 4 and 5.
                        val index = state.itemIndex + i
                        // This check skips positions past the end, so a short last row just has
                        // fewer boxes, centred by the row's arrangement.
                        if (index < state.productItemStates.size) {
                            Box(
                                modifier = Modifier
                                    .wrapContentSize()
                                    .padding(state.padding)
                                    .UiTracking(testTag = "box+gift_guide$i")
                            ) {
                                // The remember call has no key, so the state keeps the item from
                                // first composition at this position and does not follow later
                                // changes to that list entry.
                                val stateProductItem = remember { mutableStateOf(state.productItemStates[index]) }
                                ProductComposableItemContent(
                                    lifecycleOwner,
                                    stateProductItem
                                ).ItemContent()
                            }
                        }
                    }
                }
                // itemIndex lives on the VM and is reset to 0 before the first row, so each
                // recomposition starts from the top; the do-while still draws one row even when the
                // list is empty. With 7 items and 3 columns, rows start at 0, 3
                // and 6, and the last row holds one item.
                state.itemIndex += state.columns
            } while (state.itemIndex < state.productItemStates.size)
        }
    }

}
