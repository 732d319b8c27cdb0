/*
 * Callbacks that report sort and filter choices back to their host; the sort sheet calls
 * sortByShowResultsEvent.
 */
package com.cyrorio.liketoknowit.publishers

interface SortFilterDelegate {
    fun sortByShowResultsEvent(isRelevant: Boolean = false)
    fun showPostmatchEvent(show: Boolean)
    fun filterByShowResultsEvent(selectedRetailers: Set<String>, selectedMediaTypes: Set<String>)
    fun filterRemoveEvent(name: String)
}
