/*
 * Holds the state for a recent-searches list and turns a tap on an entry into a search. The click
 * handler goes through SearchFlow's shared members, not the searchFlow property.
 */
package com.cyrorio.liketoknowit.compose.recentsearches.viewmodels

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager

import models.flows.recentsearches.RecentSearchType
import models.flows.recentsearches.RecentSearchesListFlow
import models.flows.searchflow.SearchFlow

import org.koin.core.component.KoinComponent

/**
 * When no list is passed, the global recent-search list is used.
 */
class RecentSearchesVM(recentSearchesListFlow: RecentSearchesListFlow = RecentSearchesListFlow(RecentSearchType.GLOBAL),
                       val searchFlow: SearchFlow,
                       val showNoPosts: Boolean) : KoinComponent {

    val recentSearches: RecentSearchesListFlow = recentSearchesListFlow

    /**
     * The tapped text becomes the search text, the selection is logged, and then suggestions are
     * cleared.
     */
    val onRecentSearchClick: (String) -> Unit = { recentSearch: String ->
        SearchFlow.updateSearchText(recentSearch, true, false)
        EventTrackingManager.globalSearchSelectRecent(recentSearch)
        SearchFlow.suggestionsListFlow.clear()
    }
}
