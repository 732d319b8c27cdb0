/*
 * Holds the search flow's related-search suggestions and the action for tapping one. A tap hands
 * the suggestion to the search flow with the flags true and false. It then logs the suggestion
 * with the constructor's searchText, not the updated text, and finally empties the list.
 */
package com.cyrorio.liketoknowit.compose.suggestions.viewmodels

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager

import models.flows.searchflow.SearchFlow
import models.flows.suggestionslistflow.SuggestionsListFlow

import org.koin.core.component.KoinComponent

/**
 * State of the related-searches list shown under the search field for [searchText]; [showNoPosts]
 * switches its header to "other searches to try" when the search found no posts.
 */
class SuggestionsVM(
    val searchText: String,
    val searchFlow: SearchFlow,
    val showNoPosts: Boolean
) : KoinComponent {

    /**
     * This is the very list object the search flow holds, so clear() in onSuggestionClick empties
     * it there too.
     */
    val suggestions: SuggestionsListFlow = searchFlow.suggestionsListFlow

    /**
     * Runs the search for the tapped suggestion, logs it as a related search of what was typed and
     * clears the list, the same way a recent search is picked.
     */
    val onSuggestionClick: (String) -> Unit = { suggestion: String ->
        searchFlow.updateSearchText(suggestion, true, false)
        EventTrackingManager.globalSearchSelectRelated(suggestion, searchText)
        suggestions.clear()
    }
}
