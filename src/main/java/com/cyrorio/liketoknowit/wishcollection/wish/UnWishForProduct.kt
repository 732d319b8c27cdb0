/*
 * Carries just the product, without WishForProduct's publisher id or heart-beat flag.
 */
package com.cyrorio.liketoknowit.wishcollection.wish

import com.cyrorio.liketoknowit.discover.model.Product

class UnWishForProduct(val product: Product)
