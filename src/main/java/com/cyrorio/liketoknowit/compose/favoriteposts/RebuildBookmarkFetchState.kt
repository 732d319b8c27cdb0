/*
 * Suspending wrapper that asks the view model to rebuild fetch-post state from one bookmark row.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

internal class RebuildBookmarkFetchState(
    private val vm: FavoritePostsVM,
    private val publisher: LtkWithPublisher,
) {
    suspend fun run() {
        vm.rebuildFetchPostStateForBookmark(publisher)
    }
}
