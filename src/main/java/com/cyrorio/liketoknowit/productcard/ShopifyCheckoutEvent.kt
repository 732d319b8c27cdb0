package com.cyrorio.liketoknowit.productcard

/**
 * Bus event: open the retailer's checkout page [checkoutUrl] for [retailerName];
 * [fromVariants] when it was started from the variants sheet rather than the cart.
 */
class ShopifyCheckoutEvent(
    val checkoutUrl: String,
    val retailerName: String,
    val fromVariants: Boolean = false,
)
