package com.cyrorio.liketoknowit.search.globalsearch.model

/**
 * A search the user ran, the row of the "global_recently_searched" table.
 */
class GlobalRecentlySearched(
    val searchQuery: String,
    val cAt: Long? = System.currentTimeMillis(),
)
