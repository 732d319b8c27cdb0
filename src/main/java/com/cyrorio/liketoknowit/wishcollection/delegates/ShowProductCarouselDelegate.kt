/*
 * A single-method callback; its starting product argument is nullable, so callers may pass none.
 */
package com.cyrorio.liketoknowit.wishcollection.delegates

/**
 * Shows the product carousel of an LTK, starting at the given product.
 */
interface ShowProductCarouselDelegate {
    fun showProductCarousel(currentProduct: String?)
}
