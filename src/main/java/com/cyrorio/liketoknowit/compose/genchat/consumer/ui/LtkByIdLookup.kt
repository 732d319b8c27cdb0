/*
 * Turns a list of LTK ids into an id-keyed lookup in one suspend call: fetch, convert the v3
 * response, enrich product ids, trace, then map.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

import timber.log.Timber

/**
 * Fetch LTKs for the given ids and map them by LTK id. Product details ids are filled in from the
 * response before the map is built.
 */
internal suspend fun fetchLtksById(
    repository: LtksRepository,
    ltkIds: List<String>,
): Map<String, LtkWithPublisher> {
    val response = repository.fetchPostsByPostIds(ltkIds).data ?: return emptyMap()
    // Null data or an empty post list gives an empty map instead of an error.
    if (response.posts.isNullOrEmpty()) return emptyMap()

    val delta = LtksMainDelta().fromV3PostsResponse(response)
    val ltksWithPublisherRaw = delta.getLtksWithPublisher(false)

    val ltkProducts = ltksWithPublisherRaw.flatMap { it.products ?: emptyList() }
    // Before and after are counted over the same product list, so any change comes from the
    // enrichment between them; e.g. 2 then 5.
    val detailsIdBefore = ltkProducts.count { !it.productDetailsId.isNullOrBlank() }
    // resolvedCount is only logged, never compared with the counts.
    val resolvedCount = ltksWithPublisherRaw.sumOf { enrichProductDetailsIds(response, it.products ?: emptyList()) }
    val detailsIdAfter = ltkProducts.count { !it.productDetailsId.isNullOrBlank() }

    Timber.tag("GenChatProductDetailsTrace").d(
        "GenChatProductsCarousel ltks=%d v3Products=%d refs=%d ltkProducts=%d detailsIdBefore=%d resolved=%d detailsIdAfter=%d",
        ltksWithPublisherRaw.size,
        response.products?.size ?: 0,
        response.productReferences?.size ?: 0,
        ltkProducts.size,
        detailsIdBefore,
        resolvedCount,
        detailsIdAfter,
    )

    // Duplicate LTK ids keep the last entry, since put overwrites.
    return buildMap {
        ltksWithPublisherRaw.forEach { ltkWithPublisher ->
            put(ltkWithPublisher.ltk.id, ltkWithPublisher)
        }
    }
}
