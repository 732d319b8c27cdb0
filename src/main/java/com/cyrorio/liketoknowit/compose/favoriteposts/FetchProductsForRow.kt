package com.cyrorio.liketoknowit.compose.favoriteposts

import common.api.Product
import models.Products
import com.cyrorio.liketoknowit.discover.model.Product as ComposeProduct

/**
 * Fetch product details for at most the first three of the given product IDs.
 * Returns the converted products, or empty if the request fails.
 */
internal suspend fun fetchProductsForRow(productIds: List<String>): List<ComposeProduct> {
    return try {
        // With five ids, only the first three are requested.
        val productsJson = Product().fetchProductsByIds(productIds.take(3),true)
        val products = Products().apply { fromJsonString(productsJson) }
        products.products?.map { ComposeProduct().fromKtor(it) } ?: emptyList()
    } catch (e: Throwable) {
        emptyList()
    }
}
