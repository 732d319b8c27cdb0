/*
 * Fetches stats for the given post IDs and decodes the JSON into PostStatsResponse, returning null
 * rather than throwing when anything fails.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import common.format

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.SerializationException

import models.socialproof.PostStatsResponse

import timber.log.Timber

internal class PostStatsDeferred(private val vm: CreatorShopHydrationVM, private val postIds: List<String>) :
    suspend (CoroutineScope) -> PostStatsResponse? {
    /**
     * SerializationException is also an Exception, so its clause must come before the general one
     * or decode failures would be logged too.
     */
    override suspend fun invoke(scope: CoroutineScope) = try {
        val statsJson = vm.api.postStats.getPostStatsForPosts(postIds)
        format.decodeFromString(PostStatsResponse.serializer(), statsJson)
    } catch (e: SerializationException) {
        // Unparseable stats are dropped without logging.
        null
    } catch (e: Exception) {
        Timber.e(e, "fetchRecentPosts -> error fetching stats")
        null
    }
}
