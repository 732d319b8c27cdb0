/*
 * Declares the store of searches the user ran, with a removal call for one query.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

/**
 * The searches the user ran, newest first.
 */
interface GlobalRecentlySearchedDao {
    fun insert(searched: GlobalRecentlySearched)

    fun loadRecentlySearched(): List<GlobalRecentlySearched>

    fun remove(searchQuery: String)

    fun clearRecentlySearched()
}
