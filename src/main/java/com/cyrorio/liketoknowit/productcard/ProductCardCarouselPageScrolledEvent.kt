package com.cyrorio.liketoknowit.productcard

/**
 * Bus event: the product card carousel is scrolling from the product with [productDetailsId],
 * [positionOffset] of the way (0 to 1) to the next one.
 */
class ProductCardCarouselPageScrolledEvent(
    val productDetailsId: String,
    val positionOffset: Float,
    val positionOffsetPixels: Int
)
