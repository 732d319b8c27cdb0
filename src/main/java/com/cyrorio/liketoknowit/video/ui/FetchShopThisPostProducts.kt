package com.cyrorio.liketoknowit.video.ui

import com.cyrorio.liketoknowit.discover.model.Product
import kotlinx.coroutines.CompletableDeferred
import models.ProductDetails

/**
 * Fetches the details of the [missing] products and suspends until the
 * callback of `Product.fetchProductDetails` has delivered them.
 */
internal suspend fun fetchShopThisPostProducts(missing: List<String>): List<ProductDetails> {
    val deferred = CompletableDeferred<List<ProductDetails>>()
    val product = Product()
    product.fetchProductDetails(missing) { details -> deferred.complete(details) }
    // Suspends until the callback runs. If fetchProductDetails never calls it, this never returns.
    // Only the first complete() call sets the result.
    return deferred.await()
}
