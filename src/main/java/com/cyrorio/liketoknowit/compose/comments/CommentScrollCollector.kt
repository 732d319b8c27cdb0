/*
 * Scrolls the comment list to each emitted comment id, after finding that id's position in the
 * view model's current comment trees.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class CommentScrollCollector(
    private val vm: CommentSheetVM,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val trees = vm.state.value.trees
        // An id that is not found in the trees is ignored.
        val index = indexOfCommentId(trees, value) ?: return
        // Any exception from the animated scroll, including cancellation, is caught and dropped,
        // so collection keeps going.
        scope.runCatching { listState.animateScrollToItem(index = index) }
    }

}
