package com.cyrorio.liketoknowit.compose.suggestions.viewmodels

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import models.flows.searchflow.SearchFlow
import models.flows.suggestionslistflow.SuggestionsListFlow

/**
 * The related searches for [searchText]; with [showNoPosts] they are offered as other searches to
 * try. A tap searches the suggestion and clears the list.
 */
class SuggestionsVM(
    val searchText: String,
    val searchFlow: SearchFlow,
    val showNoPosts: Boolean
) {
    val suggestions: SuggestionsListFlow = searchFlow.suggestionsListFlow

    val onSuggestionClick: (String) -> Unit = { suggestion: String ->
        searchFlow.updateSearchText(suggestion, true, false)
        EventTrackingManager.globalSearchSelectRelated(suggestion, searchText)
        searchFlow.suggestionsListFlow.clear()
    }
}
