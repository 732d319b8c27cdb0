/*
 * Builds creator cards for a list of profile ids. It waits on the repository's publisher fetch,
 * puts the publishers in request order, enriches them with posts and stats, and caches the cards
 * under the full id list. Any exception returns an empty list.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.compose.discoverv2.RecommendedCreatorsPostsLoader
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import common.api.Api

internal suspend fun loadCreatorsWithPosts(
    publishersRepo: PublishersRepository,
    profileIds: List<String>,
    api: Api,
    entityCache: GenChatEntityCache
): List<CreatorWithPosts> = try {
    val response = publishersRepo.fetchPublishersByIdsRx(profileIds.toTypedArray()).blockingGet()
    val publishers = response.first.publishers
    val ordered = resolvePublishersForRequestedProfileIds(profileIds, publishers)
    // When no publisher matches, enrichment is skipped and nothing is cached.
    if (ordered.isEmpty()) {
        emptyList()
    } else {
        RecommendedCreatorsPostsLoader.enrichWithPostsAndStats(api, ordered).also { cards ->
            entityCache.putCreatorWithPostsCarousel(profileIds, cards)
        }
    }
} catch (e: Exception) {
    emptyList()
}
