/*
 * Gives every sheet item a null content type, reading the item first so an out-of-range index
 * throws.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts

private class SheetItemsContentType(
    private val items: List<CreatorWithPosts>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
