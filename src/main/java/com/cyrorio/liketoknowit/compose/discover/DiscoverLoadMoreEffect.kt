/*
 * Requests the next page of posts once the discover grid can no longer scroll forward, unless a
 * load is running or paging is done.
 */
package com.cyrorio.liketoknowit.compose.discover

import androidx.compose.runtime.snapshotFlow

internal suspend fun discoverLoadMoreEffect(
    state: DiscoverDataVM,
) {
    snapshotFlow { state.gridState.canScrollForward }.collect { canScrollForward ->
        if (!canScrollForward && !state.isLoadingMore.value && !state.fetchPosts.isDone()) {
            fetchNextPagePostsIfNeeded(state)
        }
    }
}
