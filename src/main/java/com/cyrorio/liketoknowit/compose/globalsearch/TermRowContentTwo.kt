/*
 * Draws a RecentSearchTermRow for the term at the given index in items, with a tap handler that
 * hands that term to onTermTapped.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TermRowContentTwo(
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
