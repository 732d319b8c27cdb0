/*
 * The contract shared by the add-products lists. Implementations keep the paging state in meta,
 * isFetching, latestQuery and sortBy, run fetch or search, and push each page through
 * updateAdapter into dataRequestAdapter. The search view and the recently searched adapter are
 * attached from outside. The default tracking methods read trackingPage and isFetching, so both
 * must be set before a search is reported.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest

import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.IRecentlySearchedAdapter
import com.cyrorio.liketoknowit.publisher_flow.api.meta.IPublisherFlowMeta
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

/**
 * Loads a list of the add-products screens page by page, by plain fetch or by search, and hands
 * each page ([T]) to its [dataRequestAdapter]; [S] is the type of a second, related result.
 * [result] and [secondaryResult] carry what the requests answered; their types depend on the
 * request (a folder list answers folders first), so observers read them as the type they expect.
 */
interface IDataRequest<T, S> {
    var dataRequestAdapter: IDataRequestAdapter<T>?
    val result: MainThreadMediatorLiveData<*>
    val secondaryResult: MainThreadMediatorLiveData<*>
    var meta: IPublisherFlowMeta
    /**
     * trackingSearchComplete reads this flag to tell a plain fetch from a search.
     */
    var isFetching: Boolean
    var latestQuery: String
    var sortBy: FetchPublisherSortBy
    var productSearchView: BaseSearchComposableXmlView?
    /** The screen name sent with the search tracking events. */
    var trackingPage: String
    var recentlySearchedAdapter: IRecentlySearchedAdapter?

    fun fetch(page: Int? = null, cursor: String? = null, limit: Int? = null, isNewFetch: Boolean = false)
    /**
     * By default a search sorts by DATE_DESCENDING and passes no filter, page, cursor or limit.
     */
    fun search(
        query: String,
        sort: SearchPublisherSortBy = SearchPublisherSortBy.DATE_DESCENDING,
        filter: List<String>? = null,
        page: Int? = null,
        cursor: String? = null,
        limit: Int? = null,
        isNewFetch: Boolean = false
    )
    /**
     * next and isThereMoreData take the same idx, which defaults to -1, so a caller checks and
     * loads with the same value.
     */
    fun next(idx: Int = -1)
    fun isThereMoreData(idx: Int = -1): Boolean
    fun reset()
    fun clearSearch()
    fun searchTextChanged(query: String, searchView: BaseSearchComposableXmlView)
    fun productsSelectorIsExiting()
    fun setRecentlySearched(query: String)
    fun removeRecentlySearched()
    fun setObservers()

    /** Shows [response] in the adapter; true when it replaced what was shown. */
    fun updateAdapter(response: T?): Boolean

    /**
     * Reports the start of every search, with its query and trackingPage, without any condition.
     */
    fun trackingSearchStart(query: String) {
        AmplitudeTrackingManager.publisherFlowAddProductsSearchStart(query, trackingPage)
    }

    /** Reported only for a search (not a plain fetch) with a query. */
    fun trackingSearchComplete(query: String, numResults: Int) {
        // Nothing is sent while isFetching is true, so an implementation must clear the flag
        // before calling this; an empty query is skipped even during a search.
        if (!isFetching && query.isNotEmpty()) {
            AmplitudeTrackingManager.publisherFlowAddProductsSearchComplete(query, trackingPage, numResults)
        }
    }
}
