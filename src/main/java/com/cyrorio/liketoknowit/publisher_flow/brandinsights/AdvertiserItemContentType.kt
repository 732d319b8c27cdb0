/*
 * Gives every valid index a null content type; out-of-range indexes throw.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights

class AdvertiserItemContentType(private val items: List<Any?>) :
    (Int) -> Nothing? {
    override fun invoke(context: Int): Nothing? {
        items[context]
        return null
    }
}
