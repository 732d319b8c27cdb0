/*
 * Builds one creator card for a single profile id. It waits on the repository's publisher fetch,
 * picks the publisher that matches the id or else the first one returned, then adds posts and
 * stats. The card is cached under cacheKeyIds, and any exception returns null.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.compose.discoverv2.RecommendedCreatorsPostsLoader
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import common.api.Api

internal suspend fun loadCreatorWithPosts(
    publishersRepo: PublishersRepository,
    profileId: String,
    api: Api,
    entityCache: GenChatEntityCache,
    cacheKeyIds: List<String>
): CreatorWithPosts? = try {
    val requested = profileId
    val response = publishersRepo.fetchPublishersByIdsRx(arrayOf(requested)).blockingGet()
    val publishers = response.first.publishers
    val publisher =
        resolvePublishersForRequestedProfileIds(listOf(requested), publishers).firstOrNull()
            ?: publishers.firstOrNull()
    val creatorWithPosts = publisher?.let { pub ->
        RecommendedCreatorsPostsLoader
            .enrichWithPostsAndStats(api, listOf(pub))
            .firstOrNull()
            ?: CreatorWithPosts(pub)
    }
    // The cache is written only when a card was built.
    creatorWithPosts?.let { entityCache.putCreatorWithPostsCarousel(cacheKeyIds, listOf(it)) }
    creatorWithPosts
} catch (e: Exception) {
    null
}
