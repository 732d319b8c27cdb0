/*
 * Handles a bookmark-added event: it fills in a missing like, records the row as pending, inserts
 * it at the top of the list, then hydrates the post against the fetch generation read when the
 * event arrived.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta

import common.CoroutineScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class BookmarkAddCollector(
    private val vm: FavoritePostsVM,
) : FlowCollector<LikeUnlikeDelta> {
    override suspend fun emit(value: LikeUnlikeDelta) {
        val bookmarkRow = value.ltkWithPublisher
        if (bookmarkRow.like == null && !bookmarkRow.ltk.id.isNullOrBlank()) {
            bookmarkRow.like = Like(bookmarkRow.ltk)
        }
        // Recording the pending row and reading the generation in one Main block captures both at
        // the same moment.
        val targetGeneration = withContext(Dispatchers.Main) {
            vm.rememberPendingBookmarkRow(bookmarkRow)
            vm.fetchGeneration.get()
        }
        val insertPublishedRow = {
            CoroutineScope.mainScope.launch {
                vm.upsertBookmarkRowAtTop(bookmarkRow)
            }
        }
        // Sparse payloads are only inserted, while full payloads also rebuild fetch state; the
        // insertion is launched and not awaited.
        if (vm.isSparseBookmarkEventPayload(bookmarkRow)) {
            insertPublishedRow()
        } else {
            insertPublishedRow()
            vm.rebuildFetchPostStateForBookmark(bookmarkRow)
        }
        vm.hydrateAddedBookmarkPost(bookmarkRow.ltk.id, targetGeneration)
    }
}
