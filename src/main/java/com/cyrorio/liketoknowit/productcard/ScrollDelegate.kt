/*
 * ProductCardAdapter receives one and passes it to ProductCarouselAdapter unchanged.
 */
package com.cyrorio.liketoknowit.productcard

/** The screen holding a product carousel: scrolls it to a card. */
interface ScrollDelegate {
    fun scrollTo(position: Int)
}
