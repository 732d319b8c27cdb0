/*
 * Contract for a global search data source. Implementations hold the query, tracking page,
 * metadata, recently-searched adapter, search view and a fetching flag, and provide fetch, search,
 * paging and reset. The default methods send search analytics and check whether a fragment's
 * search field holds text.
 */
package com.cyrorio.liketoknowit.search.globalsearch.datarequest

import android.view.View

import androidx.fragment.app.Fragment

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.ProductSearchView
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.IRecentlySearchedAdapter
import com.cyrorio.liketoknowit.publisher_flow.api.meta.IPublisherFlowMeta
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchView

import timber.log.Timber

/**
 * Global search data request interface
 *
 */
interface IGlobalSearchDataRequest {
    var trackingPage: String
    var meta: IPublisherFlowMeta
    var latestQuery: String
    var recentlySearchedAdapter: IRecentlySearchedAdapter
    var globalSearchView: GlobalSearchView
    /**
     * trackingSearchComplete reads this flag and sends no completion event while it is true.
     */
    var isFetching: Boolean

    fun reset()
    fun setRecentlySearched(query: String)
    fun removeRecentlySearched()
    fun fetch(page: Int? = null, cursor: String? = null, limit: Int? = null, isNewFetch: Boolean = false)
    fun search(query: String, page: Int? = null, cursor: String? = null, limit: Int? = null, isNewFetch: Boolean = false)
    /**
     * Callers that pass no index get -1.
     */
    fun isThereMoreData(idx: Int = -1): Boolean
    fun next(idx: Int = -1)
    fun clearSearch()
    fun searchTextChanged(query: String, searchView: GlobalSearchView)

    fun trackingSearchStart(query: String) {
        AmplitudeTrackingManager.publisherFlowAddProductsSearchStart(
                query,
                trackingPage
        )
    }
    /**
     * The debug log line is always written. The completion event is sent only when no fetch is
     * running and the query is not empty. For example, numResults=0 with query "a" is tracked, but
     * an empty query is not.
     */
    fun trackingSearchComplete(query: String, numResults: Int) {
        Timber.d("amplitude: trackingSearchComplete() numResults=$numResults")

        if (!isFetching && query.isNotEmpty()) {
            AmplitudeTrackingManager.publisherFlowAddProductsSearchComplete(query, trackingPage, numResults)
        }
    }
    /**
     * Returns false if the fragment has no view, if search_view or searchTerm is not found, or if
     * the query is empty. It returns true only when the field holds text.
     */
    fun isSearching(fragment: Fragment): Boolean {
        val search = fragment.view?.rootView?.findViewById<View>(R.id.search_view)
        val searchField = search?.findViewById<ProductSearchView>(R.id.searchTerm)
        val query = searchField?.query
        return !(query == null || query.isEmpty())
    }
}
