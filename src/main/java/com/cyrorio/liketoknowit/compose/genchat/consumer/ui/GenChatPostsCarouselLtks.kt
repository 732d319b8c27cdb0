/*
 * Loads all carousel posts in one request and maps them to rows. Returns an empty list when the
 * response has no data or no posts.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

import models.PostsV3Response

/**
 * Fetches mapped [LtkWithPublisher] rows for [postIds] in one request and stores them in
 * [GenChatEntityCache].
 */
internal suspend fun fetchGenChatPostsCarouselLtks(
    repo: LtksRepository,
    postIds: List<String>,
    entityCache: GenChatEntityCache,
): List<LtkWithPublisher> {
    val response = repo.fetchPostsByPostIds(postIds)
    val v3Data: PostsV3Response = response.data ?: return emptyList()
    if (v3Data.posts.isNullOrEmpty()) return emptyList()
    val mapped = LtksMainDelta().fromV3PostsResponse(v3Data).getLtksWithPublisher(false)
    // The requested ids and the mapped rows go to the cache as they are; nothing here pairs them
    // by position or checks that their counts match.
    entityCache.putPosts(postIds, mapped)
    return mapped
}
