/*
 * Returns the subset of post ids that fetchSavedPostIdsFromLists reports as saved; any Exception
 * is logged under the recent-videos tag and becomes an empty list.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists
import timber.log.Timber

internal class FetchRecentVideosAsyncSavedDeferred(
    private val postIds: List<String>,
) {
    suspend operator fun invoke(): List<String> {
        return try {
            fetchSavedPostIdsFromLists(postIds)
        } catch (e: Exception) {
            Timber.e(e, "fetchRecentVideosAsync -> error fetching saved posts")
            emptyList()
        }
    }
}
