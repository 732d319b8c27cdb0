package com.cyrorio.liketoknowit.search.busevents

import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM

/**
 * Bus event: search for [keyword] and show the [searchResultsTarget] results; [parameter] is
 * extra search context from the link that asked for it.
 */
class SearchEvent(
    val keyword: String,
    val searchResultsTarget: ISearchPillVM.SearchResultTargetType = ISearchPillVM.SearchResultTargetType.NONE,
    val parameter: String? = null,
)
