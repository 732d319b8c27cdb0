/*
 * Content-type lambda for the creator chat cards that returns null for any valid index, so all
 * cards share one type.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import com.cyrorio.liketoknowit.publishers.model.Publisher

internal class HomeFeedCreatorChatCardsContentType(
    private val items: List<Publisher>
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
