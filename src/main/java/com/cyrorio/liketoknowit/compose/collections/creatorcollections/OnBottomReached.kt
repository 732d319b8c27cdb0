/*
 * Watches the grid layout through derived state and calls loadMore on each transition into the
 * at-bottom state.
 */
package com.cyrorio.liketoknowit.compose.collections.creatorcollections

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * Calls [loadMore] each time the last item of [gridState] comes into view. An empty grid counts
 * as reaching the bottom.
 */
@Composable
fun OnBottomReached(gridState: LazyGridState, loadMore: () -> Unit) {
    // The derived state is keyed on gridState, so a new grid state gets a fresh calculation.
    val reached by remember(gridState) {
        derivedStateOf {
            // With no visible items (an empty grid or no layout yet), the grid counts as at the
            // bottom.
            val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull() ?: return@derivedStateOf true
            // For example, with 20 items the bottom is reached once index 19 is visible.
            last.index >= gridState.layoutInfo.totalItemsCount - 1
        }
    }
    // rememberUpdatedState lets the effect call the newest lambda without restarting.
    val currentLoadMore by rememberUpdatedState(loadMore)
    // The effect is keyed on reached, so it fires once per change and not on every frame spent at
    // the bottom.
    LaunchedEffect(reached) {
        if (reached) currentLoadMore()
    }
}
