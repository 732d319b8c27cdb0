/*
 * Requests one page of a profile's posts, with profiles, media, cover photos and products
 * included, and emits the converted delta.
 */
package com.cyrorio.liketoknowit.discover.api

import api.posts.Posts
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import io.reactivex.SingleEmitter
import models.PostsV3Response

internal suspend fun fetchPostsByProfileIdTask(
    fetcher: LtksFetcher,
    publisherId: String,
    limit: Int,
    lastLtkId: String,
    emitter: SingleEmitter<LtksMainDelta>
) {
    // lastLtkId is sent as the paging cursor; a null response ends with an IllegalStateException,
    // unlike the empty delta used for lookups by ID.
    val ltkResponse: PostsV3Response = fetcher.ltksRepository.getPostsFromV3PostsWithFollowsApi(
        includes = listOf(Posts.Companion.Includes.PROFILES, Posts.Companion.Includes.MEDIA_OBJECTS, Posts.Companion.Includes.COVER_PHOTOS, Posts.Companion.Includes.PRODUCTS),
        profiles = listOf(publisherId),
        limit = limit,
        next = lastLtkId,
    ) ?: return emitter.onError(IllegalStateException("No posts response for profile $publisherId"))

    // Nothing here is wrapped in try/catch, so exceptions propagate to the caller instead of
    // reaching the emitter.
    val ltkMainDelta: LtksMainDelta = LtksMainDelta().fromV3PostsResponse(ltkResponse)

    emitter.onSuccess(ltkMainDelta)
}
