/*
 * Holds search-bar state and passes input to SearchFlow: each text change empties the post list
 * and fetches suggestions and refinements for that text, while clear empties the shared lists and
 * history.
 */
package com.cyrorio.liketoknowit.compose.search.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import models.flows.searchflow.SearchFlow

data class SearchVM(
    val searchFlow: SearchFlow
) {
    val hasFocus: MutableState<Boolean> = mutableStateOf(false)

    val incrementalChange: (text: String) -> Unit = { text ->
        searchFlow.searchPostsListFlow.clearList()
        searchFlow.fetchSuggestions(text)
        searchFlow.fetchRefinements(text)
    }

    fun clear() {
        searchFlow.refinementsListFlow.clear()
        searchFlow.searchHistory.clear()
        searchFlow.suggestionsListFlow.clear()
    }

    fun clickCancel() {
        // Cancelling resets the text through the shared search UI flow.
        updateSearchText("")
    }

    fun updateSearchText(text: String) {
        SearchFlow.searchUiFlow.updateSearchText(text)
    }

    companion object {
        const val INCREMENTAL_SEARCH_DELAY: Long = 1000
    }
}
