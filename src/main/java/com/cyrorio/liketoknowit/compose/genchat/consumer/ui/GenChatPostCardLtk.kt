package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

import models.PostsV3Response

/**
 * Fetches a single post by [postId] from the LTK v3 posts API, maps it to [LtkWithPublisher]
 * and stores the result in [entityCache].
 */
internal suspend fun fetchGenChatPostCardLtk(
    repo: LtksRepository,
    postId: String,
    entityCache: GenChatEntityCache,
): LtkWithPublisher? {
    val response = repo.fetchPostsByPostIds(listOf(postId))
    // A missing data field or an empty posts list returns null and leaves the cache untouched.
    val v3Data: PostsV3Response = response.data ?: return null
    if (v3Data.posts.isNullOrEmpty()) return null
    val mapped = LtksMainDelta().fromV3PostsResponse(v3Data).getLtksWithPublisher(false)
    val first = mapped.firstOrNull() ?: return null
    // Only the first mapped row is cached, under the requested postId.
    entityCache.putPost(postId, first)
    return first
}
