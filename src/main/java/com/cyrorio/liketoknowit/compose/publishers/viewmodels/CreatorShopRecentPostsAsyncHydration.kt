/*
 * Runs the post-stats request and the saved-post lookup for the same ids at once in the caller's
 * scope. It then writes both results into the Ref holders, which act as out parameters the caller
 * reads after this suspend call returns.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists
import common.format
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref
import models.socialproof.PostStatsResponse
import timber.log.Timber

suspend fun CoroutineScope.hydrateRecentPostsAsync(
    postsStatsResponse: Ref.ObjectRef<PostStatsResponse?>,
    savedIds: Ref.ObjectRef<List<String>>,
    vm: CreatorShopHydrationVM,
    postIds: List<String>,
) {
    val statsDeferred =
        async {
            try {
                format.decodeFromString<PostStatsResponse>(vm.api.postStats.getPostStatsForPosts(postIds))
            } catch (e: Exception) {
                Timber.e(e, "fetchRecentPostsAsync -> error fetching stats")
                null
            }
        }

    val savedDeferred =
        async {
            try {
                fetchSavedPostIdsFromLists(postIds)
            } catch (e: Exception) {
                Timber.e(e, "fetchRecentPostsAsync -> error fetching saved posts")
                // A failed lookup becomes an empty list, so one fetch failing never stops the
                // other from filling its holder.
                listOf()
            }
        }

    // Both requests were started before either await, so waiting on stats first does not serialize
    // them.
    postsStatsResponse.element = statsDeferred.await()
    savedIds.element = savedDeferred.await()
}
