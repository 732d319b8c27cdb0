/*
 * Renders one recommended-creator card per sheet item and passes the shared player cache through
 * to it. It uses the shared visible-index state to decide whether the card should play. Item
 * indices count only the creator list, while the visible set uses lazy-list positions that include
 * header rows.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverRecommendedCreatorCard

private class SheetItemContent(
    private val items: List<CreatorWithPosts>,
    private val headerItemCount: Int,
    private val playerCache: CarouselPlayerCache,
    private val visibleIndicesDelegate: State<Set<Int>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val creator = items[index]
        // The visible set holds whole-list positions, so header rows shift every item; with two
        // headers, item 0 sits at position 2.
        val lazyIndex = headerItemCount + index
        // Play when no visibility is known yet, or when this item is visible
        val shouldPlay = visibleIndicesDelegate.value.isEmpty() || visibleIndicesDelegate.value.contains(lazyIndex)
        DiscoverRecommendedCreatorCard(
            index = index,
            creatorWithPosts = creator,
            section = "you",
            isVisible = shouldPlay,
            testTagPrefix = "ConsumerProfileDiscoverSheetCreator",
            footerBelowThumbnails = { DiscoverSheetFollowedByFooter(publisherId = creator.publisher.profile.id) },
            cardPadding = PaddingValues(horizontal = 8.dp, vertical = 16.dp),
            fromProfileTabDiscoverRecommendedCreators = true,
            playerCache = playerCache,
        )
    }
}
