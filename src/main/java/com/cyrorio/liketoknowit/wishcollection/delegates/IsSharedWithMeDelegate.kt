/*
 * Declares the shared-list flag and the nullable-product wish calls a product card uses.
 */
package com.cyrorio.liketoknowit.wishcollection.delegates

import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.model.Wish

/**
 * A product card that may show a list another user shared: wishing then saves to the user's own
 * list, and the card asks whether the user already wished for the product.
 */
interface IsSharedWithMeDelegate {
    var isSharedWithMe: Boolean

    fun wishForSharedProduct(product: Product?)

    fun unWishForSharedProduct(product: Product?)

    /**
     * Returns nothing; the result arrives as the callback's argument, which may be null.
     */
    fun fetchUserWish(productId: String?, runWhenDone: (wish: Wish?) -> Unit)
}
