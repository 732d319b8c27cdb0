/*
 * Draws one 180dp-wide carousel card for the post at index: thumbnail, creator row and view-post
 * button stacked in a column with 8dp gaps, each given the same LtkWithPublisher.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

@Composable
internal fun LazyItemScope.GenChatPostsCarouselItem(
    items: List<LtkWithPublisher>,
    index: Int,
) {
    // index must lie within items, or this access throws before anything is drawn.
    val ltk = items[index]
    Column(
        modifier = Modifier.width(180.dp),
    ) {
        GenChatPostThumbnail(publisher = ltk)
        Spacer(Modifier.height(8.dp))
        GenChatCreatorProfileRow(publisher = ltk)
        Spacer(Modifier.height(8.dp))
        GenChatViewPostButton(
            publisher = ltk,
        )
    }
}
