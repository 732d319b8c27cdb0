/*
 * Fetches saved post IDs for the given posts through fetchSavedPostIdsFromLists, falling back to
 * an empty list if the call throws.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

internal class SavedPostIdsDeferred(private val postIds: List<String>) :
    suspend (CoroutineScope) -> List<String> {
    override suspend fun invoke(scope: CoroutineScope) = try {
        fetchSavedPostIdsFromLists(postIds)
    } catch (e: Exception) {
        Timber.e(e, "fetchRecentPosts -> error fetching saved posts")
        // Callers therefore cannot tell a failed lookup from a result with no saved posts.
        emptyList()
    }
}
