/*
 * Renders one creator card for the carousel item at a lazy-list index, looking up that publisher's
 * follower count by profile id and falling back to zero when the map has no entry.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.publishers.model.Publisher

private class CarouselItemContent(
    private val items: List<Publisher>,
    private val followerCounts: Map<String, Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val publisher = items[index]
        ConsumerProfileDiscoverCreatorCard(
            publisher = publisher,
            index = index,
            followerCount = followerCounts[publisher.profile.id] ?: 0,
        )
    }
}
