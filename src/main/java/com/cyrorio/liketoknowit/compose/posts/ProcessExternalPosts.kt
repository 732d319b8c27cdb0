package com.cyrorio.liketoknowit.compose.posts

import com.cyrorio.liketoknowit.compose.following.ExactSimilarProducts
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

import common.extensions.KotlinExtensions

/**
 * Returns carousel states keyed by post.ltk.id; a later post with the same id overwrites an
 * earlier one.
 */
internal suspend fun processExternalPosts(
    posts: List<LtkWithPublisher>,
    fetchPosts: FetchPosts,
): Map<String, ProductCarouselVM> {
    // A null result from the tolerant materialization ends processing with an empty map, so
    // neither hydration step runs.
    val materialized = FetchPosts.materializePostsTolerant(posts)
        ?: return emptyMap()

    // Images and wishes are hydrated before any carousel state is built, so the states see
    // hydrated posts.
    fetchPosts.hydrateProductImages(materialized)

    fetchPosts.hydrateWishesForPosts(materialized)

    val productCarouselStates = mutableMapOf<String, ProductCarouselVM>()

    // Process each post to add exact similar products if enabled
    if (fetchPosts.createExactSimilar) {
        // The index passed on is the post's position in the materialized list, counting posts that
        // are skipped for having null or empty products.
        materialized.forEachIndexed { index, post ->
            post.products?.let { with(KotlinExtensions) { it.nullIfEmpty() } }?.let { products ->
                if (fetchPosts.showAllProducts) {
                    // If showAllProducts is enabled, treat all products as exact matches
                    products.forEach { it.matching = null }
                    // With noExactSimilar set and every product's matching cleared, update is
                    // expected to place all products in exactProducts.
                    val exactSimilarProducts = ExactSimilarProducts(post).apply { 
                        // All products are treated as exact, so no similar products
                        noExactSimilar = true
                    }
                    exactSimilarProducts.update(products)
                    // Update post products to only show exact products
                    post.products = exactSimilarProducts.exactProducts
                    // Post products are replaced before the carousel state is built, so the state
                    // reads the exact list.
                    productCarouselStates[post.ltk.id] = fetchPosts.getProductCarouselState(post, exactSimilarProducts, index)
                } else {
                    // Normal processing: separate exact and similar products
                    val exactProductCarouselState = fetchPosts.createExactProductCarouselState(post)
                    // Runs before getProductCarouselState so any appended similar products are
                    // included in the stored state.
                    fetchPosts.appendSimilarIfNeeded(post, exactProductCarouselState)
                    productCarouselStates[post.ltk.id] = fetchPosts.getProductCarouselState(post, exactProductCarouselState, index)
                }
            }
        }
    }

    // Empty when createExactSimilar is off, even though hydration has already mutated the posts.
    return productCarouselStates
}
