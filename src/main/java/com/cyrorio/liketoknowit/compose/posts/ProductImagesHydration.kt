package com.cyrorio.liketoknowit.compose.posts

import com.cyrorio.liketoknowit.discover.model.Product

import models.ProductDetails

/**
 * Merges the fetched [ProductDetails] images into the products that were missing them.
 */
internal fun hydrateProductImages(
    productsNeedingImages: List<Product>,
    fetchedDetails: List<ProductDetails>,
) {
    // Delegates entirely to the shared merge so image merging has one implementation.
    FetchPosts.mergeHydratedProductImages(productsNeedingImages, fetchedDetails)
}
