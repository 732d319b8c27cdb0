/*
 * Suspending wrapper that passes a merged row to the same bookmark fetch-state rebuild as
 * RebuildBookmarkFetchState.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

internal class RebuildSparseRowBookmarkState(
    private val vm: FavoritePostsVM,
    private val merged: LtkWithPublisher,
) {
    suspend fun run() {
        vm.rebuildFetchPostStateForBookmark(merged)
    }
}
