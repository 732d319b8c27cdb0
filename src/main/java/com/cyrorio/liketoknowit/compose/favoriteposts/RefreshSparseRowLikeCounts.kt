/*
 * Refreshes aggregate like counts for all hydrated post ids in a single call.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

internal class RefreshSparseRowLikeCounts(
    private val vm: FavoritePostsVM,
    private val hydratedIds: List<String>,
) {
    suspend fun run() {
        vm.fetchPosts.refreshAggregateLikeCountsForPostIds(hydratedIds)
    }
}
