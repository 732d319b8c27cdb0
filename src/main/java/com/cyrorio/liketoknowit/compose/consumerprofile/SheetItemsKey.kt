/*
 * Builds each sheet row's key by handing its index and creator-with-posts entry to the supplied
 * key function.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts

private class SheetItemsKey(
    private val key: (Int, CreatorWithPosts) -> String,
    private val items: List<CreatorWithPosts>,
) : (Int) -> String {
    override fun invoke(index: Int): String = key(index, items[index])
}
