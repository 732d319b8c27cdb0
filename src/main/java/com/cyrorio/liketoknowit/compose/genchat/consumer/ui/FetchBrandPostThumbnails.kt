/*
 * Turns a brand's first few post ids into LTKs with publishers for thumbnails, caching the result
 * under the brand id.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import api.brands.Brands
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

// Takes up to three non-blank post ids from the brand's posts and resolves them to LTKs.
internal suspend fun fetchBrandPostThumbnails(
    brandId: String,
    repo: LtksRepository,
    entityCache: GenChatEntityCache
): List<LtkWithPublisher> {
    return try {
        val brandPosts = Brands.fetchBrandAllPosts(brandId, useCacheFeatureFlag = true)?.posts?.mapNotNull { it.postId?.takeIf { id -> id.isNotBlank() } }?.take(3)
        val ids = (brandPosts ?: emptyList())
        // With no usable post ids, an empty list is still cached, so the brand is stored as having
        // no thumbnails.
        if (ids.isEmpty()) {
            val empty = emptyList<LtkWithPublisher>()
            entityCache.putBrandPostThumbs(brandId, empty)
            return empty
        }
        val direct = repo.fetchPostsByPostIds(ids, limit = ids.size).data
        // A null or empty posts response returns an empty list without writing to the cache,
        // unlike the no-ids case above.
        if (direct != null && direct.posts?.isNotEmpty() == true) {
            val mainDelta = LtksMainDelta().fromV3PostsResponse(direct).getLtksWithPublisher(false)
            // Caps the result at three, the same cap as the ids, so the cached list never holds
            // more than three LTKs.
            val mapped = mainDelta.take(3)
            entityCache.putBrandPostThumbs(brandId, mapped)
            mapped
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        emptyList()
    }
}
