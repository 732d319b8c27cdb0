/*
 * Returns a null content type for every index, after reading the item so an out-of-range index
 * throws.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.publishers.model.Publisher

private class CarouselItemsContentType(
    private val items: List<Publisher>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
