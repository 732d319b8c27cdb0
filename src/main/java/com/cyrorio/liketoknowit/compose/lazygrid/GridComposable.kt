/*
 * Renders a GridVM as a lazy grid of two columns that fills the width, with one key for each item.
 */
package com.cyrorio.liketoknowit.compose.lazygrid

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.lazygrid.viewmodels.GridVM

/** Draws the grid's items two to a row, scrolled by [GridVM.gridState]. */
@Composable
fun GridVM.GridComposable() {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        state = gridState,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Keys come from each item's getItemKey at its index. If two items give the same key,
        // LazyVerticalGrid throws. With the default key, which includes the index, an item's key
        // changes when items are inserted above it.
        itemsIndexed(items, key = { index, item -> item.getItemKey(index) }) { _, item ->
            item.ItemContent()
        }
    }
}
