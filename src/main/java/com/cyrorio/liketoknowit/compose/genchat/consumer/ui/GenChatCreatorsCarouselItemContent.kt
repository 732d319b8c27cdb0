/*
 * Draws one creator card for a lazy-list index. It looks up the creator at that index and works
 * out visibility from a shared set of visible indices, read through State so that changes
 * recompose the card. It passes the shared player cache into DiscoverRecommendedCreatorCard.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverRecommendedCreatorCard

private class GenChatCreatorsCarouselItemContent(
    private val items: List<CreatorWithPosts>,
    private val playerCache: CarouselPlayerCache,
    private val visibleIndices: State<Set<Int>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the lazy list's item count must equal items.size.
        val creatorWithPosts = items[index]
        // An empty set counts every card as visible.
        val visible = visibleIndices.value.isEmpty()
                || visibleIndices.value.contains(index)
        // With the visible set {0, 1}, index 2 renders with isVisible false.
        DiscoverRecommendedCreatorCard(
            index = index,
            creatorWithPosts = creatorWithPosts,
            section = "gen-chat",
            isVisible = visible,
            testTagPrefix = "GenChatCreatorCard",
            playerCache = playerCache
        )
    }
}
