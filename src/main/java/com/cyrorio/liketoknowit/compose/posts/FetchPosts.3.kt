package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.model.needsRealProductImageHydration
import common.extensions.KotlinExtensions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent

/**
 * Holds the posts being processed; every hydration step reads from or writes into this list, so it
 * must be filled before processPosts runs.
 */
class FetchPosts: KoinComponent {
    var newPosts = SnapshotStateList<LtkWithPublisher>()

    /**
     * While false, the aggregate like-count step is skipped entirely.
     */
    private val alsoHydrateAggregateLikeCounts = false

    internal suspend fun processPosts(uiItems: SnapshotStateList<ActivityVM>) {
        // All steps run in this order on the IO dispatcher; UI writes switch to Main inside the
        // individual steps.
        withContext(Dispatchers.IO) {
            createHeroImageStates()
            hydrateProductImages()
            hydrateWishesForPosts(newPosts)
            getExactSimilarProducts(uiItems)
            fetchFollowsWishesLikes()
            if (alsoHydrateAggregateLikeCounts) {
                val postIds = newPosts
                    .mapNotNull { KotlinExtensions.nullIfBlank(it.ltk.id) }
                    .distinct()
                hydrateAggregateLikeCountsForPostIds(postIds)
            }

            identifyBrandBreaker(uiItems)

            notifyComplete(uiItems)
        }
    }

    private suspend fun hydrateProductImages() {
        hydrateProductImages(newPosts)
    }

    /**
     * Fetches product details for the products whose images still need hydrating and
     * applies the real images on the main thread.
     */
    internal suspend fun hydrateProductImages(posts: List<LtkWithPublisher>) {
        val productsNeedingImageFix = posts.flatMap { post -> post.products.orEmpty() }
            .filter { product -> product.needsRealProductImageHydration() }
        if (productsNeedingImageFix.isEmpty()) return

        val numericIds = productsNeedingImageFix
                .mapNotNull { product -> product.productDetailsId }
                .distinct()
        if (numericIds.isEmpty()) return

        var idsWithRealImages: List<Product> = emptyList()
        // The callback replaces the empty list; if it has not run by the next line, nothing is
        // applied.
        Product().fetchProductDetails(numericIds, { products -> idsWithRealImages = products })
        if (idsWithRealImages.isEmpty()) return

        // Product image URLs are written on the main thread.
        withContext(Dispatchers.Main) {
            productsNeedingImageFix.forEach { product ->
                val pid = product.productDetailsId ?: return@forEach
                // Takes the first non-blank small image among fetched products with a matching id;
                // products without one keep their current image.
                val thumb =
                    idsWithRealImages.asSequence()
                        .filter { item ->item.id == pid }
                        .mapNotNull { item -> KotlinExtensions.nullIfBlank(item.smallImage) }
                        .firstOrNull()
                if (!thumb.isNullOrBlank()) {
                    product.smallImageUrl = thumb
                }
            }
        }
    }

}
