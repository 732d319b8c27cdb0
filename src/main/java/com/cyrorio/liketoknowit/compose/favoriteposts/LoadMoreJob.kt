/*
 * Requests the next page of posts only when the grid cannot scroll any further forward, no load is
 * already running, and more likes remain to paginate.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

private class LoadMoreJob(
    private val state: FavoritePostsVM
) {
    operator fun invoke() {
        val shouldLoadMore = state.gridState.canScrollForward.not()
                && state.isLoadingMore.value.not()
                && state.hasMoreLikesToPaginate()
        if (shouldLoadMore) {
            fetchNextPagePostsIfNeeded(state)
        }
    }
}
