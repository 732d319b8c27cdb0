package com.cyrorio.liketoknowit.discover.api

import api.posts.Posts.Companion.Includes

import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

import io.reactivex.SingleEmitter

suspend fun LtksFetcher.fetchPostsByProfileIdsFromApi(
    publisherIds: List<String>?,
    limit: Int,
    lastLtkId: String?,
    emitter: SingleEmitter<LtksMainDelta>
) {
    val postsV3Response = ltksRepository.getPostsFromV3PostsWithFollowsApi(
        includes = listOf(Includes.PROFILES, Includes.MEDIA_OBJECTS, Includes.COVER_PHOTOS, Includes.PRODUCTS),
        profiles = publisherIds,
        limit = limit,
        next = lastLtkId,
    )

    // A null response is reported to the emitter as an error, so callers waiting on the Single
    // always get a signal.
    postsV3Response?.let {
        emitter.onSuccess(LtksMainDelta().fromV3PostsResponse(it))
    } ?: emitter.onError(IllegalStateException("Posts response was null"))
}
