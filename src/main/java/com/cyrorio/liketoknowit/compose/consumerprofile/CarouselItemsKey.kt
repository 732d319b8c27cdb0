/*
 * Derives each carousel item's key by handing its index and publisher to the supplied key
 * function.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.publishers.model.Publisher

private class CarouselItemsKey(
    private val key: (Int, Publisher) -> String,
    private val items: List<Publisher>,
) : (Int) -> String {
    override fun invoke(index: Int): String = key(index, items[index])
}
