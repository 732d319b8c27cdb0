/*
 * Turns a V3 posts response into LtkWithPublisher rows through LtksMainDelta, and marks as liked
 * every row whose post id is in likedLtkIds, ignoring case.
 */
package com.cyrorio.liketoknowit.compose.dynamiclandingpage.viewmodels

import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import models.PostsV3Response

/**
 * The rows of a landing page: the posts of [postsData] in their order, each with its creator,
 * products and media, and those whose id is in [likedLtkIds] marked liked. The sponsored follower
 * count toasts and the alternate follow coordination belong to the following feed's rows; they
 * are passed on only where a row kind has them, which a landing page's post rows do not.
 */
internal fun composeDataItems(
    postsData: PostsV3Response,
    showSponsoredFollowerCountToasts: Boolean,
    likedLtkIds: List<String>,
    enableAlternateFollowCoordination: Boolean,
): List<LtkWithPublisher> {
    // Both sides are lowercased, so a liked id "AB12" marks the post "ab12"; the set makes each
    // check a hash lookup, and onEach returns the same list.
    val likedIds = likedLtkIds.map { it.lowercase() }.toSet()
    return LtksMainDelta().fromV3PostsResponse(postsData).getLtksWithPublisher(false).onEach { item ->
        if (item.ltk.id.lowercase() in likedIds) item.like()
    }
}
