/*
 * Declares the contract for a search field that screens implement. searchFor is its only shared
 * behaviour: a shortcut to the full setQuery with submit on, no delay, no forced mode and the
 * TYPED query type.
 */
package com.cyrorio.liketoknowit.search.globalsearch.delegates

import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.search.globalsearch.Mode

/**
 * A search field: sets its text and, with [submit], searches for it (at once, or after the
 * typing delay with [searchOnDelay]).
 */
interface BaseSearchViewDelegate {
    /**
     * forceMode defaults to null and queryType to TYPED, so short calls get a typed query and
     * leave the mode to the implementer.
     */
    fun setQuery(
        query: String,
        submit: Boolean,
        searchOnDelay: Boolean,
        forceMode: Mode? = null,
        queryType: AutoCompleteQueryType = AutoCompleteQueryType.TYPED,
    )

    fun setQuery(submit: Boolean, searchOnDelay: Boolean)

    /** Searches [query] right away, as if it was typed and submitted. */
    fun searchFor(query: String) {
        setQuery(query, submit = true, searchOnDelay = false)
    }
}
