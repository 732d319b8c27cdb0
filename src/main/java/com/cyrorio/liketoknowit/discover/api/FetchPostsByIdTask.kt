/*
 * Requests posts by ID from the fetcher's repository, converts the response into a delta and
 * delivers it through a single-value emitter.
 */
package com.cyrorio.liketoknowit.discover.api

import api.posts.Posts
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import io.reactivex.SingleEmitter
import models.PostsV3Response

internal suspend fun fetchPostsByIdTask(
    fetcher: LtksFetcher,
    ltkIds: Array<String>,
    includes: List<Posts.Companion.Includes>,
    emitter: SingleEmitter<LtksMainDelta>
) {
    try {
        // The limit is the ID count but never below 1, so three IDs give 3 and an empty array
        // gives 1.
        val ltkResponse: PostsV3Response = fetcher.ltksRepository.getPostsFromV3PostsWithFollowsApi(
            includes = includes,
            ids = ltkIds.toList(),
            limit = ltkIds.size.coerceAtLeast(1),
        ) ?: run {
            // No response: emit an empty delta instead
            emitter.onSuccess(
                LtksMainDelta()
            )
            // A null response succeeds with an empty delta rather than an error.
            return
        }

        val ltkMainDelta: LtksMainDelta = LtksMainDelta().fromV3PostsResponse(ltkResponse)

        emitter.onSuccess(ltkMainDelta)
    } catch (e: Exception) {
        // Errors are reported only while the subscriber is still attached; after disposal they are
        // dropped.
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }
}
