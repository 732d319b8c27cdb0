/*
 * Two calls taking a non-null product, unlike the nullable shared-list variants.
 */
package com.cyrorio.liketoknowit.wishcollection.delegates

import com.cyrorio.liketoknowit.discover.model.Product

/**
 * Wishes for and un-wishes products.
 */
interface WishForProductDelegate {
    fun wishForProduct(product: Product)
    fun unWishForProduct(product: Product)
}
