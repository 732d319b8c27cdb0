/*
 * Starts loading the next page of comments when the list nears its end, given the last visible
 * index that VisibleItemWatcher emits.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class VisibleIndexCollector(
    private val listState: LazyListState,
    private val vm: CommentSheetVM,
    private val stateDelegate: State<CommentSheetState>,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        val totalItems = listState.layoutInfo.totalItemsCount
        // A null index, as when no item is visible, does nothing.
        val lastVisibleIndex = value ?: return
        // Load the next page once the last visible item is within three of the end.
        val nearEnd = lastVisibleIndex >= totalItems - 3
        val state = stateDelegate.value
        // With 20 items, an index of 17 or more counts as near the end; no load starts while one
        // is running or when no pages remain.
        if (!nearEnd || !state.hasMorePages || state.isLoading) {
            return
        }
        vm.loadNextPage()
    }

}
