/*
 * Declares how a view starts a search or sets its query.
 */
package com.cyrorio.liketoknowit.search.globalsearch.delegates

interface GlobalSearchViewDelegate {

    fun searchFor(query: String)
    fun setQuery(query: String, submit: Boolean, searchOnDelay: Boolean)
    fun setQuery(submit: Boolean, searchOnDelay: Boolean)
}
