/*
 * Declares what the search view model may ask of its screen: running searches, setting the query,
 * sorting and empty states, and saving and restoring the list position as a RecyclerState.
 */
package com.cyrorio.liketoknowit.search.globalsearch.delegates

import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.search.globalsearch.Mode
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader

/**
 * The search screen as its view model drives it.
 */
interface GlobalSearchScreenDelegate {
    /** The saved position of the results list. */
    var recyclerState: RecyclerState

    /**
     * Nullable, so callers must handle a screen that has no loader.
     */
    val loader: RecyclerViewLoader?

    fun doSearch(query: String, queryType: AutoCompleteQueryType)

    fun doInfluencerResultsSearch()

    fun setQuery(query: String, forceMode: Mode?)

    fun showSortedBy(show: Boolean)

    fun setNoResults()

    fun setLayoutManager()

    fun saveRecyclerState()

    fun reinstateRecyclerView(state: RecyclerState)
}
