/*
 * Renders one creator row of a lazy list by passing the item at index, its section and the shared
 * player cache to DiscoverRecommendedCreatorCard.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
private fun CreatorItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<CreatorWithPosts>,
    section: String,
    carouselPlayerCache: CarouselPlayerCache,
    visibleIndices: State<Set<Int>>,
) {
    val creatorWithPosts = items[index]
    // An empty set counts as all rows visible: with {} row 3 is visible, with {0, 1} it is not.
    val isCarouselVisible =
        visibleIndices.value.isEmpty() || index in visibleIndices.value
    DiscoverRecommendedCreatorCard(
        index = index,
        creatorWithPosts = creatorWithPosts,
        section = section,
        isVisible = isCarouselVisible,
        playerCache = carouselPlayerCache,
    )
}
