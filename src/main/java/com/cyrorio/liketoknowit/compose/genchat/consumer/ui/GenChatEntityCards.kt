package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope

import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.model.Publisher

import repo.ProductRepo

/**
 * Returns an empty list, never null, when the response has no data or no products; order follows
 * the repository response.
 */
private suspend fun fetchProductList(productRepo: ProductRepo, productIds: List<String>): List<Product> =
    productRepo
        .fetchProducts(filterProductIds = productIds, nextCursor = false)
        .data
        ?.products
        ?.map { pt -> Product().fromKtor(pt) }
        .orEmpty()

private fun setFollowPublisher(
    profileRowState: MutableState<ProfileVM>,
    pub: Publisher?,
) {
    profileRowState.value.followButtonVM.publisher.value = pub
}

/**
 * Asks for a single id and keeps only the first returned product; null when none comes back.
 */
private suspend fun fetchFirstProduct(
    productRepo: ProductRepo,
    productId: String,
): Product? =
    productRepo
        .fetchProducts(filterProductIds = listOf(productId), nextCursor = false)
        .data
        ?.products
        ?.firstOrNull()
        ?.let { Product().fromKtor(it) }

private suspend fun ProduceStateScope<Pair<Product, Int?>?>.setProductWithDetails(
    p: Product,
) {
    p.getProductDetails(nextCursor = false)
    // Value is set only after details load, so observers never see the product without details.
    value = p to 2
}

/**
 * Loads details one product at a time, in list order; a failure stops the remaining loads.
 */
private suspend fun loadAllProductDetails(fetchedProducts: List<Product>) {
    for (p in fetchedProducts) {
        p.getProductDetails(nextCursor = false)
    }
}
