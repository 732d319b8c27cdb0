/*
 * Renders one creator chat card per lazy-list index, pairing the publisher at that index with a
 * click handler that opens its chat.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyrorio.liketoknowit.publishers.model.Publisher

internal class HomeFeedCreatorChatCardsItem(
    private val items: List<Publisher>
) {
    @Composable
    fun Item(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Remembered per item, so recomposition reuses the same handler until the publisher
        // changes.
        val onClick = remember(item) { HomeFeedCreatorChatCardClick(item) }
        CreatorChatCard(
            publisher = item,
            onClick = onClick
        )
    }
}
