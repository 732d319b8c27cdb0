package com.cyrorio.liketoknowit.wishcollection.wish

import com.cyrorio.liketoknowit.discover.model.Product

/**
 * Bus event for adding a product to the wish list: which product, the creator whose post it was
 * saved from (if known), and whether the wish-list tab heart should beat.
 */
class WishForProduct(
    val product: Product?,
    val publisherId: String? = null,
    val animateWishListHeartBeat: Boolean = true,
)
