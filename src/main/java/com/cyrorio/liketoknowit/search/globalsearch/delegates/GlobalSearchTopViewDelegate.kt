/*
 * Declares the two calls that a tab screen takes from its search bar.
 */
package com.cyrorio.liketoknowit.search.globalsearch.delegates

/**
 * A tab screen with the search bar on top: it searches for what was typed and clears the
 * results when the search closes.
 */
interface GlobalSearchTopViewDelegate {
    fun searchFor(query: String)

    fun clearGlobalSearchResults()
}
