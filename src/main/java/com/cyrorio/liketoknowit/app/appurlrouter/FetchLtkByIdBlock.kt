/*
 * Resolves a deeplinked LTK by its id and routes to it. The repository result is converted into
 * LTKs with publishers. If the first one exists, the code records success, finds the product
 * within it, and posts the selected event through the auto-follow check. A null result, an empty
 * post list, or a ClassCastException during conversion all go through recordLtkByIdNotFound, which
 * is handed onNotFound.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

import common.models.ResponseCode

import org.json.JSONObject

import timber.log.Timber

/**
 * Fetches LTK. Block for fetch LTK data
 * @param id - LTK ID
 * @param onNotFound - block if LTK is not found
 */
suspend fun AppUrlRouter.fetchLtkByIdBlock(
    id: String,
    appUrl: String,
    referringParams: JSONObject,
    productId: String?,
    route: String?,
    onNotFound: () -> Unit
) {
    // Only one id is requested, so at most the first returned post is used further down.
    val response = ltksRepository.fetchPostsByPostIds(
        postIds = listOf(id)
    )
    // Fall back to the follows API when the direct lookup fails
    val ltkData = if (response.responseCode == ResponseCode.Ok) {
        response.data
    } else {
        ltksRepository.getPostsFromV3PostsWithFollowsApi(
            ids = listOf(id)
        )
    }

    if (ltkData != null) {
        try {
            val deltaData = LtksMainDelta()
                .fromV3PostsResponse(ltkData)

            deltaData.getLtksWithPublisher(
                runWhenDone = { posts ->
                    val ltk = posts.getOrNull(0)

                    if (ltk != null) {
                        recordDeeplinkSuccess(
                            appUrl = appUrl,
                            referringParams = referringParams
                        )

                        // Slashes are trimmed from both ends of productId, so "/abc/" is matched
                        // as "abc". A null productId stays null.
                        val ltkFromApi = getProductFromLtk(
                            productId = productId?.trim('/'),
                            ltk = ltk
                        )

                        // The selected event is posted only from the block passed to
                        // checkForAutoFollow, keyed on this LTK's publisher with the event name
                        // "single-ltk".
                        checkForAutoFollow(
                            key = ltk.publisher,
                            eventName = "single-ltk"
                        ) {
                            postLtkSelectedEvent(
                                ltkWithPublisher = ltk,
                                ltkFromApi = ltkFromApi,
                                route = route
                            )
                        }
                    } else {
                        recordLtkByIdNotFound(
                            referringParams = referringParams,
                            onNotFound = onNotFound
                        )
                    }
                }
            )
        } catch (ex: ClassCastException) {
            Timber.e("error : ${ex.message}")
            recordLtkByIdNotFound(
                referringParams = referringParams,
                onNotFound = onNotFound
            )
        }
    } else {
        recordLtkByIdNotFound(
            referringParams = referringParams,
            onNotFound = onNotFound
        )
    }

}
