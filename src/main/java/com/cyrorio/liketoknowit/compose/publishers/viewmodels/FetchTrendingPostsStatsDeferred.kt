/*
 * Fetches the stats string for the given post ids and decodes it into a PostStatsResponse. The
 * request error and the decode error are both logged under the trending-posts tag, and both return
 * null.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import common.format
import models.socialproof.PostStatsResponse
import timber.log.Timber

internal class FetchTrendingPostsStatsDeferred(
    private val viewModel: CreatorShopHydrationVM,
    private val postIds: List<String>,
) {
    suspend operator fun invoke(): PostStatsResponse? {
        return try {
            viewModel.api.postStats.getPostStatsForPosts(postIds)
                .let { format.decodeFromString(PostStatsResponse.serializer(), it) }
        } catch (e: Exception) {
            Timber.e(e, "fetchTrendingPostsAsync -> error fetching stats")
            null
        }
    }
}
