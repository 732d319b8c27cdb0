package com.cyrorio.liketoknowit.productcard

/**
 * Bus event: the product card carousel settled on the product with [productDetailsId].
 */
class ProductCardCarouselSlideChangedEvent(val productDetailsId: String)
