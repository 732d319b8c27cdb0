/*
 * Expands the top chrome when the grid settles at the top, and only in parity home feed mode. A
 * snapshotFlow re-reads the grid's first index, offset and scrolling flag whenever they change,
 * and it passes each triple to TopChromeCollector. Collecting suspends the caller, so the call
 * needs its own coroutine.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM

internal suspend fun observeTopChromeVisibility(
    parityHomeFeed: Boolean,
    vm: FollowingScreenVM,
    topEpsilonPx: Float,
    topChromeMinimized: MutableState<Boolean>,
) {
    // When the flag is off the function returns at once and nothing is observed.
    if (!parityHomeFeed) return
    snapshotFlow { gridScrollSnapshot(vm) }
        .collect(TopChromeCollector(topEpsilonPx, topChromeMinimized))
}

// (first visible index, first visible scroll offset, scroll in progress)
private fun gridScrollSnapshot(vm: FollowingScreenVM): Triple<Int, Int, Boolean> {
    val gridState: LazyStaggeredGridState = vm.gridState
    return Triple(
        gridState.firstVisibleItemIndex,
        gridState.firstVisibleItemScrollOffset,
        gridState.isScrollInProgress,
    )
}
