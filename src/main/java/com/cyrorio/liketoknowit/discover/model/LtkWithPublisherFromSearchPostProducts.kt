/*
 * Appends each product of a search hit to the list; returns null, adding nothing, when the hit's
 * product list is null.
 */
package com.cyrorio.liketoknowit.discover.model

import models.searchservice.posts.SearchPostsHit

suspend fun fromSearchPostProducts(
    hit: SearchPostsHit,
    products: MutableList<Product>,
    fetchProductDetails: Boolean
): Unit? {
    hit.products?.forEach {
        products.add(Product.fromKtor(it, fetchProductDetails))
    } ?: return null
    return Unit
}
