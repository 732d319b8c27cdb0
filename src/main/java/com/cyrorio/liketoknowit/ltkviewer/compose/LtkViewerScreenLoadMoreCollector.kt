package com.cyrorio.liketoknowit.ltkviewer.compose

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Triggers [LtkViewerScreenVM.loadMoreFromCreator] when the current index
 * comes within 4 of the number of loaded items. Skipped while a load is
 * already in progress or when there are no more pages.
 */
private class LtkViewerScreenLoadMoreCollector(
    private val vm: LtkViewerScreenVM,
    private val isLoadingMoreDelegate: State<Boolean>,
    private val hasMorePagesDelegate: State<Boolean>,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (currentIdx, total) = value
        // Example: with 20 items loaded, indices 16 and up trigger a load. With fewer than 4
        // items, every index qualifies. The loading flag stops repeat emissions from starting
        // parallel loads.
        if (currentIdx >= total - 4 &&
            !isLoadingMoreDelegate.value &&
            hasMorePagesDelegate.value
        ) {
            vm.loadMoreFromCreator()
        }
    }
}
