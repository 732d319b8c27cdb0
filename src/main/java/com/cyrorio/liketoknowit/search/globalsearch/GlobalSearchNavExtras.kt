/*
 * Holds the navigation argument keys and the tracking name for publisher search.
 */
package com.cyrorio.liketoknowit.search.globalsearch

object GlobalSearchNavExtras {
    const val ARG_QUERY = "ARG_QUERY"
    const val ARG_QUERY_HINT = "ARG_QUERY_HINT"
    const val ARG_SEARCH_IMMEDIATELY = "ARG_SEARCH_IMMEDIATELY"
    const val TRACKING_NAME = "publisher-search"
}
