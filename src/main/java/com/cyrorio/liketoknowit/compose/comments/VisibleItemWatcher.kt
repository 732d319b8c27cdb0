/*
 * Watches the list layout and feeds the index of its last visible item to VisibleIndexCollector,
 * which decides when to load more comments.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

internal class VisibleItemWatcher(
    private val listState: LazyListState,
    private val vm: CommentSheetVM,
    private val stateDelegate: State<CommentSheetState>,
) {
    /**
     * Never returns on its own, because snapshotFlow never completes; it ends only when the
     * calling coroutine is cancelled.
     */
    suspend fun watch() {
        // snapshotFlow emits only when the index changes, so the collector runs once for each new
        // index.
        snapshotFlow { lastVisibleIndex(listState) }
            .collect(
                collector = VisibleIndexCollector(
                    listState = listState,
                    vm = vm,
                    stateDelegate = stateDelegate,
                ),
            )
    }

    private fun lastVisibleIndex(listState: LazyListState): Int? {
        // Null when no item is laid out.
        return listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
    }
}
