/*
 * Item content for the video recommendation row that looks up the post-with-publisher at the
 * lazy-list index and draws a thumbnail for it.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

internal class HomeFeedVideoRecsItem(
    private val items: List<LtkWithPublisher>
) {
    @Composable
    fun Item(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        VideoRecThumbnail(ltkWithPublisher = item)
    }
}
