package com.cyrorio.liketoknowit.search.globalsearch.delegates

import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM

/**
 * A tab screen with the search bar on top: it searches for what was typed and clears the
 * results when the search closes.
 */
interface GlobalSearchTopViewDelegate {
    /** Which results a search from this screen shows; screens that don't choose keep NONE. */
    var searchResultTarget: ISearchPillVM.SearchResultTargetType
        get() = ISearchPillVM.SearchResultTargetType.NONE
        set(_) {}

    fun searchFor(query: String)

    fun clearGlobalSearchResults()
}
