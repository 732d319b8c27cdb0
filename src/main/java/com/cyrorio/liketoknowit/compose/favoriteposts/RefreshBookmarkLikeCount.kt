/*
 * Refreshes aggregate like counts for a single post id, passed as a one-element list.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

internal class RefreshBookmarkLikeCount(
    private val vm: FavoritePostsVM,
    private val id: String,
) {
    suspend fun run() {
        vm.fetchPosts.refreshAggregateLikeCountsForPostIds(listOf(id))
    }
}
