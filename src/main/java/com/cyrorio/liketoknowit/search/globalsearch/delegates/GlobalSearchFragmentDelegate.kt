/*
 * Declares what a global search fragment must do: run query or influencer searches, show no
 * results, and save, read or restore recycler state.
 */
package com.cyrorio.liketoknowit.search.globalsearch.delegates

import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader

interface GlobalSearchFragmentDelegate {
    fun setNoResults()
    fun doInfluencerResultsSearch()
    fun doSearch(query: String)
    /**
     * Nullable, so callers must handle a missing loader.
     */
    fun getLoader(): RecyclerViewLoader?
    fun getRecyclerState(): RecyclerState
    fun saveRecyclerState()
    fun setLayoutManager()
    fun setQuery(query: String)
    fun submitPoppedResults(state: RecyclerState)
}
