/*
 * Loads one post by ltkId and takes its first mapped row. Passes that row's products through
 * detail-ID enrichment and logs product counts around the call. Returns null when data or posts
 * are missing; nothing is cached.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

import models.PostsV3Response

import timber.log.Timber

internal suspend fun fetchGenChatProductCardLtk(
    ltksRepo: LtksRepository,
    ltkId: String,
): LtkWithPublisher? {
    val response = ltksRepo.fetchPostsByPostIds(listOf(ltkId))
    val v3Data: PostsV3Response = response.data ?: return null
    if (v3Data.posts.isNullOrEmpty()) return null
    val ltks = LtksMainDelta().fromV3PostsResponse(v3Data)
    val ltkWithPublisher = ltks.getLtksWithPublisher(false).firstOrNull()
    // When mapping yields no row, an empty product list still flows through enrichment and
    // logging, giving zero counts.
    val products = ltkWithPublisher?.products ?: emptyList()
    val before = products.count { !it.productDetailsId.isNullOrBlank() }
    val resolved = enrichProductDetailsIds(
        v3Response = v3Data,
        products = products,
    )
    // The same list is recounted after enrichment, so the log shows whether any productDetailsId
    // changed.
    val after = products.count { !it.productDetailsId.isNullOrBlank() }
    Timber.tag("GenChatProductDetailsTrace").d(
        "GenChatProductCard ltkId=%s v3Products=%d refs=%d ltkProducts=%d detailsIdBefore=%d resolved=%d detailsIdAfter=%d",
        ltkId,
        v3Data.products?.size ?: 0,
        v3Data.productReferences?.size ?: 0,
        products.size,
        before,
        resolved,
        after,
    )
    return ltkWithPublisher
}
