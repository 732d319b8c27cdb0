package com.cyrorio.liketoknowit.search.searchproducts

/**
 * A product search the user ran, the row of the "recently_viewed_products" table.
 */
class RecentlyViewedProduct(
    val product: String,
    val createdAt: Long = System.currentTimeMillis(),
)
