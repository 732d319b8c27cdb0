/*
 * Key lambda for video recommendations that looks up the item at the index and returns the
 * supplied key function's result for that index and item.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

internal class HomeFeedVideoRecsKey(
    private val key: (Int, LtkWithPublisher) -> Any,
    private val items: List<LtkWithPublisher>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
