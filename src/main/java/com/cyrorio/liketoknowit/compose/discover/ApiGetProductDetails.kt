/*
 * Wraps the callback-based Product.fetchProductDetails as a suspend call and returns the list the
 * callback stored, or an empty list if the callback has not run by the time the call returns.
 */
package com.cyrorio.liketoknowit.compose.discover

import com.cyrorio.liketoknowit.discover.model.Product
import common.api.Api
import models.ProductDetails

/**
 * The details of the products with [productDetailsIds], fetched (in chunks) through
 * Product.fetchProductDetails; details that fail to parse are left out.
 */
internal suspend fun Api.getProductDetails(productDetailsIds: List<String>): List<ProductDetails> {
    var details: List<ProductDetails> = emptyList()
    Product().fetchProductDetails(productDetailsIds) { details = it }
    return details
}
