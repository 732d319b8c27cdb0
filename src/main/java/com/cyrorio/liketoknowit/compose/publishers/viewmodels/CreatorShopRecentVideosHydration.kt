/*
 * Fetches stats and saved-list status for recent video posts in parallel and returns them through
 * the two Ref holders. Decode failures give null stats silently, while other errors are logged
 * before giving null.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists
import common.format
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.serialization.SerializationException
import kotlin.jvm.internal.Ref
import models.socialproof.PostStatsResponse
import timber.log.Timber

suspend fun CoroutineScope.hydrateRecentVideos(
    postsStatsResponse: Ref.ObjectRef<PostStatsResponse?>,
    savedIds: Ref.ObjectRef<List<String>>,
    vm: CreatorShopHydrationVM,
    postIds: List<String>,
) {
    val statsDeferred =
        async {
            try {
                // The SerializationException branch must stay above the general Exception branch,
                // since Kotlin takes the first matching catch and swapping them would leave the
                // silent branch unreachable.
                format.decodeFromString<PostStatsResponse>(
                    vm.api.postStats.getPostStatsForPosts(postIds),
                )
            } catch (e: SerializationException) {
                // Undecodable stats are dropped without logging
                null
            } catch (e: Exception) {
                Timber.e(e, "fetchRecentVideos -> error fetching stats")
                null
            }
        }

    val savedDeferred =
        async {
            try {
                fetchSavedPostIdsFromLists(postIds)
            } catch (e: Exception) {
                Timber.e(e, "fetchRecentVideos -> error fetching saved posts")
                listOf()
            }
        }

    postsStatsResponse.element = statsDeferred.await()
    savedIds.element = savedDeferred.await()
}
