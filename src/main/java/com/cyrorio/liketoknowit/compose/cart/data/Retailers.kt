package com.cyrorio.liketoknowit.compose.cart.data

/**
 * The carts' retailers (id, display_name) are the retailers of the product details.
 */
typealias Retailers = models.Retailers
