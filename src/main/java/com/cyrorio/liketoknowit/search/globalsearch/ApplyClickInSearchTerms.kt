/*
 * Requests trending searches, then pushes the given recent search terms to the UI.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentlySearched

internal fun GlobalSearchViewModel.updateClickInSearchTermsFrom(searchTerms: List<GlobalRecentlySearched>) {
    fetchTrendingSearches()
    updateUiWithSearchTerms(searchTerms)
}
