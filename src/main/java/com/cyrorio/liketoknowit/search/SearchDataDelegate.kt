/*
 * Contract for receiving a search term, search type and results index.
 */
package com.cyrorio.liketoknowit.search

interface SearchDataDelegate{
    fun setSearchData(searchTerm: String?, searchType: String?,  resultsIndex: Int?)
}
