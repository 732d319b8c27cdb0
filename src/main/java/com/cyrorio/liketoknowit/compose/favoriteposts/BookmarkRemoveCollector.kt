/*
 * Handles a bookmark-removed event by dropping the post's pending row, its list row and its fetch
 * state together on the main thread.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class BookmarkRemoveCollector(
    private val vm: FavoritePostsVM,
) : FlowCollector<LikeUnlikeDelta> {
    override suspend fun emit(value: LikeUnlikeDelta) {
        withContext(Dispatchers.Main) {
            vm.forgetPendingBookmarkRow(value.ltkWithPublisher.ltk.id)
            vm.removeBookmarkRowById(value.ltkWithPublisher.ltk.id)
            vm.clearFetchPostState(value.ltkWithPublisher.ltk.id)
        }
    }
}
