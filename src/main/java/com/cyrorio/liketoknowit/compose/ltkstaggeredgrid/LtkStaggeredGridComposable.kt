/*
 * Draws a GridVM's items in a staggered layout of two columns that is not lazy; each item is
 * composed inside its own key block.
 */
package com.cyrorio.liketoknowit.compose.ltkstaggeredgrid

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.lazygrid.viewmodels.GridVM
import com.cyrorio.liketoknowit.compose.lazygrid.viewmodels.WidthType
import com.cyrorio.liketoknowit.compose.staggeredgrid.FixedStaggeredVerticalGrid

/**
 * Draws the grid's items two to a column set, each item under the shortest column so far. The
 * layout is not lazy: it is drawn inside a list row, which gives it no bounded height to scroll in.
 */
@Composable
fun LtkStaggeredGridComposable(vm: GridVM) {
    // The when is used as a value, so it must cover every WidthType; a new width type will not
    // compile until it gets a modifier here.
    val modifier = when (vm.widthType) {
        WidthType.SCREEN_WIDTH -> Modifier.fillMaxWidth()
    }
    FixedStaggeredVerticalGrid(
        modifier = modifier,
        forceColumns = 2,
    ) {
        // Every item is composed at once, however long the list. The key keeps each item's
        // composition state tied to its key when the list is reordered.
        vm.items.forEachIndexed { index, item ->
            key(item.getItemKey(index)) {
                item.ItemContent()
            }
        }
    }
}
