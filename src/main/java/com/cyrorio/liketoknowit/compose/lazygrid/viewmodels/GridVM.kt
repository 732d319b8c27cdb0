/*
 * The state that grid composables draw from: the item list, the scroll state and the width mode.
 * items is a SnapshotStateList, so adding or removing items recomposes the grids that read it,
 * such as GridComposable and LtkStaggeredGridComposable.
 */
package com.cyrorio.liketoknowit.compose.lazygrid.viewmodels

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem

/** How wide the grid's cells are laid out. */
enum class WidthType {
    /** Cells share the whole screen width. */
    SCREEN_WIDTH,
}

/**
 * State of a lazy grid: its items, in order, and the scroll state the grid is drawn with.
 * [gridState] starts as [lazyGridState]; a screen may hand in its own state so that its effects
 * and the drawn grid share one scroll position.
 */
data class GridVM(
    val lazyGridState: LazyGridState = LazyGridState(),
) {
    /**
     * Writable and kept apart from lazyGridState so it can be swapped. It is a plain var, so
     * swapping it does not by itself cause recomposition.
     */
    var gridState: LazyGridState = lazyGridState
    /**
     * It is not a constructor property, so equals, hashCode and copy ignore it, and copy() starts
     * with an empty list.
     */
    val items: SnapshotStateList<ILazyItem> = mutableStateListOf()
    var widthType: WidthType = WidthType.SCREEN_WIDTH

    /** Index of the furthest item seen so far; -1 before any is seen (a refresh starts over). */
    val maxFeedPostSeen: MutableState<Int> = mutableIntStateOf(-1)
}
