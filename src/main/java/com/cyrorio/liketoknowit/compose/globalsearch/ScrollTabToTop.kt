/*
 * Resets the lazy list or staggered grid tied to a global search tab by jumping, without
 * animation, to item 0 at scroll offset 0.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

/**
 * Scrolls the list or grid belonging to [tab] back to its first item.
 */
internal suspend fun scrollTabToTop(
    tab: GlobalSearchTabbedSection,
    topResultsGridState: LazyStaggeredGridState,
    creatorsListState: LazyListState,
    postsGridState: LazyStaggeredGridState,
    brandsListState: LazyListState,
) {
    when (tab) {
        GlobalSearchTabbedSection.TOP_RESULTS -> topResultsGridState.scrollToItem(0, 0)
        GlobalSearchTabbedSection.CREATORS -> creatorsListState.scrollToItem(0, 0)
        GlobalSearchTabbedSection.POSTS -> postsGridState.scrollToItem(0, 0)
        GlobalSearchTabbedSection.BRANDS -> brandsListState.scrollToItem(0, 0)
        // The ASK tab has no list or grid state passed in here, so selecting it scrolls nothing.
        GlobalSearchTabbedSection.ASK -> Unit
    }
}
