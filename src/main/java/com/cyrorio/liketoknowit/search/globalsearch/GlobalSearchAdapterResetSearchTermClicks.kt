/*
 * Does the same reset for search-term clicks: clear them, redraw all rows, then refetch.
 */
package com.cyrorio.liketoknowit.search.globalsearch

internal suspend fun GlobalSearchAdapter.resetSearchTermClicks() {
    globalSearchViewModel.clickInSearchTerms.clear()
    notifyDataSetChanged()
    globalSearchViewModel.fetchClickIn(scope)
}
