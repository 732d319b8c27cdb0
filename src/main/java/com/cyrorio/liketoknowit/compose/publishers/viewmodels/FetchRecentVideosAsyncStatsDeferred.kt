/*
 * Requests stats for the given post ids through the view model's api and decodes the returned
 * string with the shared format into a PostStatsResponse.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import common.format
import models.socialproof.PostStatsResponse
import timber.log.Timber

internal class FetchRecentVideosAsyncStatsDeferred(
    private val viewModel: CreatorShopHydrationVM,
    private val postIds: List<String>,
) {
    suspend operator fun invoke(): PostStatsResponse? {
        return try {
            viewModel.api.postStats.getPostStatsForPosts(postIds)
                .let { format.decodeFromString(PostStatsResponse.serializer(), it) }
        } catch (e: Exception) {
            Timber.e(e, "fetchRecentVideosAsync -> error fetching stats")
            // Null covers both a failed request and a failed decode, and callers cannot tell them
            // apart.
            null
        }
    }
}
