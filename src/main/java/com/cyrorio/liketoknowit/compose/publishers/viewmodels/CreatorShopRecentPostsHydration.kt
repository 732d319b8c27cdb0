/*
 * Loads stats and saved status for a batch of post ids concurrently, decoding the stats text with
 * the shared format. Both results come back through the Ref holders instead of a return value.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists
import common.format
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref
import models.socialproof.PostStatsResponse
import timber.log.Timber

suspend fun CoroutineScope.hydrateRecentPosts(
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
                // A null here covers both a failed request and a body that could not be decoded as
                // PostStatsResponse; both log one message with the exception attached.
                null
            }
        }

    val savedDeferred =
        async {
            try {
                fetchSavedPostIdsFromLists(postIds)
            } catch (e: Exception) {
                Timber.e(e, "fetchRecentPostsAsync -> error fetching saved posts")
                // To the caller, an empty list looks the same as no post being saved.
                listOf()
            }
        }

    postsStatsResponse.element = statsDeferred.await()
    savedIds.element = savedDeferred.await()
}
