/*
 * Adapts a caller's (index, publisher) key function to the index-only form a lazy list expects, by
 * looking up the publisher first.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import com.cyrorio.liketoknowit.publishers.model.Publisher

internal class HomeFeedCreatorChatCardsKey(
    private val key: (Int, Publisher) -> Any,
    private val items: List<Publisher>
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
