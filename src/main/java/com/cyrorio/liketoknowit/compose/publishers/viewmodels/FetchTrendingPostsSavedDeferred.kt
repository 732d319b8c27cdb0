/*
 * Same saved-id lookup as the recent-videos version, but errors are logged under the
 * trending-posts tag; any Exception yields an empty list, meaning no post is marked saved.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists
import timber.log.Timber

internal class FetchTrendingPostsSavedDeferred(
    private val postIds: List<String>,
) {
    suspend operator fun invoke(): List<String> {
        return try {
            fetchSavedPostIdsFromLists(postIds)
        } catch (e: Exception) {
            Timber.e(e, "fetchTrendingPostsAsync -> error fetching saved posts")
            emptyList()
        }
    }
}
