/*
 * Renders the search term at a given index as a RecentSearchTermRow, and tapping the row passes
 * that same term to onTermTapped.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TermRowContent(
    private val items: List<String>,
    private val onTermTapped: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val term = items[index]
        RecentSearchTermRow(
            searchTerm = term,
            onTap = { onTermTapped(term) }
        )
    }
}
