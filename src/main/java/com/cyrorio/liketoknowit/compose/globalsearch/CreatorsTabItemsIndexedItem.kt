/*
 * Draws one creator result row, passing along the shared player cache, the search query and the
 * row index.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

private class CreatorsTabItemsIndexedItem(
    private val items: List<PublisherWithLtks>,
    private val tabVisible: Boolean,
    private val playerCache: CarouselPlayerCache,
    private val query: String,
    private val visibleIndices: State<Set<Int>>,
) {

    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val ltks = items[index]

        // A row counts as visible only when the tab is visible and its index is in visibleIndices.
        // For example, with tabVisible true and visibleIndices {0, 1}, row 2 gets false. Reading
        // visibleIndices.value here makes the row recompose when that State changes.
        CreatorSearchResultItem(
            ltks = ltks,
            tabVisible = tabVisible && index in visibleIndices.value,
            playerCache = playerCache,
            index = index,
            query = query
        )
    }
}
