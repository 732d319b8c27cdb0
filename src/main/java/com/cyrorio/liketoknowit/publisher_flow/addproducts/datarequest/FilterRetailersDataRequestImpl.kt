/*
 * Supplies retailer lists to a data-request adapter: either every advertiser sorted by name, or
 * the advertisers matching a name query. fetch gets its list from AdvertiserInfo through a
 * callback, while search gets its list directly from AdvertiserInfo.searchByName. Both paths end
 * in updateAdapter, which may hide the retailer-search loader and then hands the list to
 * dataRequestAdapter. reset clears the query and the attached search view, then fetches the full
 * list again. Paging and recent-search hooks do nothing, and isThereMoreData depends only on the
 * meta's nextUrl.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest

import androidx.fragment.app.Fragment

import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.IRecentlySearchedAdapter
import com.cyrorio.liketoknowit.publisher_flow.advertisers.AdvertiserInfo
import com.cyrorio.liketoknowit.publisher_flow.api.meta.IPublisherFlowMeta
import com.cyrorio.liketoknowit.publisher_flow.api.meta.PublisherMeta
import com.cyrorio.liketoknowit.publisher_flow.api.response.Advertiser
import com.cyrorio.liketoknowit.publisher_flow.linkninja.RetailerSearchFragment
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import kotlinx.coroutines.CoroutineScope

class FilterRetailersDataRequestImpl(
    lifeCycleScope: CoroutineScope,
    private val lifeCycleDelegate: LifeCycleDelegate
) : IDataRequest<List<Advertiser>, List<Advertiser?>?> {

    override var trackingPage: String = ""
    override var result: MainThreadMediatorLiveData<List<Advertiser>> =
        MainThreadMediatorLiveData(lifeCycleScope)
    override var secondaryResult: MainThreadMediatorLiveData<List<Advertiser?>?> =
        MainThreadMediatorLiveData(lifeCycleScope)
    override var meta: IPublisherFlowMeta = PublisherMeta()
    /**
     * fetch sets this to true and search sets it to false, so it shows whether the latest list
     * came from the full fetch or from a search.
     */
    override var isFetching: Boolean = true
    override var latestQuery: String = ""
    override var sortBy: FetchPublisherSortBy = FetchPublisherSortBy.NAME

    private var latestCursor: String? = null

    override var dataRequestAdapter: IDataRequestAdapter<List<Advertiser>>? = null
    override var recentlySearchedAdapter: IRecentlySearchedAdapter? = null
    override var productSearchView: BaseSearchComposableXmlView? = null

    init {
        setObservers()
    }

    private fun getThisMeta(): PublisherMeta {
        // Precondition: meta must stay a PublisherMeta, because any other IPublisherFlowMeta makes
        // this cast throw.
        return meta as PublisherMeta
    }

    override fun setObservers() {
    }

    /**
     * page, limit and isNewFetch do not affect the request, and the cursor is only stored; the
     * sorted list arrives later through the callback.
     */
    override fun fetch(page: Int?, cursor: String?, limit: Int?, isNewFetch: Boolean) {
        isFetching = true
        latestCursor = cursor
        AdvertiserInfo.getAdvertisersSortedByName { advertisers: List<Advertiser> ->
            updateAdapter(
                advertisers
            )
        }
    }

    override fun search(
        query: String,
        sort: SearchPublisherSortBy,
        filter: List<String>?,
        page: Int?,
        cursor: String?,
        limit: Int?,
        isNewFetch: Boolean
    ) {
        // The adapter shows loading before the search result is pushed through updateAdapter.
        dataRequestAdapter?.showLoading()

        isFetching = false
        latestQuery = query
        updateAdapter(
            AdvertiserInfo.searchByName(
                query
            )
        )
    }

    override fun searchTextChanged(query: String, searchView: BaseSearchComposableXmlView) {
        dataRequestAdapter?.searchTextChanged(query)
        // The view is kept so that clearSearch can clear its query text later.
        productSearchView = searchView
    }

    override fun next(idx: Int) {
    }

    override fun productsSelectorIsExiting() {
    }

    override fun reset() {
        // Clearing comes first, so latestQuery is already empty when the full list is requested.
        clearSearch()
        fetch()
    }

    override fun clearSearch() {
        latestQuery = ""
        productSearchView?.xmlViewState?.clearQuery()
    }

    override fun updateAdapter(response: List<Advertiser>?): Boolean {
        val currentFragment: Fragment? = lifeCycleDelegate.lifeCycleFragment
        when (currentFragment) {
            is RetailerSearchFragment -> {
                // A null or empty response gives a size of 0 and leaves the loader visible, while
                // three advertisers hide it.
                if (response?.size ?: 0 > 0) {
                    (currentFragment as RetailerSearchFragment).hideLoader()
                }
            }
        }

        // The adapter is updated whatever the fragment type or list size, and the method returns
        // true in every case.
        dataRequestAdapter?.update(response as List<Advertiser>, true)

        return true
    }

    override fun setRecentlySearched(query: String) {
    }

    override fun removeRecentlySearched() {
    }

    override fun isThereMoreData(idx: Int): Boolean {
        // The result is true only for a non-empty nextUrl, and idx plays no part in it.
        if (!getThisMeta().nextUrl.isNullOrEmpty()) {
            return true
        }
        return false
    }

}
