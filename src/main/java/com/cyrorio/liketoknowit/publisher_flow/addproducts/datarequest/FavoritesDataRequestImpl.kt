/*
 * Loads a publisher's favorites page by page, either as a plain listing or as a text search, and
 * then turns each page into product details before handing it to the list adapter. fetch and
 * search record the mode and cursor, start the view model's favorites request, and set a guard so
 * that overlapping calls are dropped. The favorites observer stores meta, collects favorites and
 * requests products for their ids. The products observer posts to result and releases the guard.
 * updateAdapter then uses the recorded mode and cursor to decide whether the adapter's list is
 * replaced or appended to.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest

import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.IRecentlySearchedAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.AddProductsSelectorViewModel
import com.cyrorio.liketoknowit.publisher_flow.api.meta.IPublisherFlowMeta
import com.cyrorio.liketoknowit.publisher_flow.api.meta.PublisherMeta
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlinx.coroutines.CoroutineScope

class FavoritesDataRequestImpl(
    private val lifeCycleScope: CoroutineScope,
    private val lifeCycleDelegate: LifeCycleDelegate,
    private val specialSelectorExitRun: () -> Unit = {}
) : IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherProductList> {
    override var dataRequestAdapter: IDataRequestAdapter<ApiResponsePublisherProductList>? = null
    override var result = MainThreadMediatorLiveData<ApiResponsePublisherProductList>(lifeCycleScope)
    override var meta: IPublisherFlowMeta = PublisherMeta()
    // True while the current chain came from fetch and false after search; next,
    // setTrackingSearchComplete, updateAdapter and the lastId update all branch on it.
    override var isFetching = true
    override var latestQuery = ""
    override var sortBy: FetchPublisherSortBy = FetchPublisherSortBy.NAME
    // Guards against overlapping requests: it is set when a request starts and cleared only when
    // the products step finishes or the favorites step fails. isNewFetch forces it off, so a new
    // request is not blocked by one still in flight.
    private var isFetchingData = false
    override var productSearchView: BaseSearchComposableXmlView? = null
    override var trackingPage: String = ""
    override var recentlySearchedAdapter: IRecentlySearchedAdapter? = null

    private val thisMeta get() = meta as PublisherMeta

    private var latestCursor: String? = null // "0" = new search from the start, null = new fetch from the start

    override fun fetch(page: Int?, cursor: String?, limit: Int?, isNewFetch: Boolean) {
        if (isNewFetch) { isFetchingData = false }
        if (isFetchingData) return
        isFetchingData = true
        if (cursor != null) dataRequestAdapter?.showLoading()
        // A null cursor means a first page, so the collected favorites are dropped; later pages
        // keep adding to them.
        if (cursor == null) favorites.clear()
        isFetching = true
        latestCursor = cursor
        dataRequestAdapter?.showLoading()
        addProductsSelectorViewModel.fetchFavorites(limit = limit, cursor = cursor, lifeCycleScope = lifeCycleScope)
    }

    // For favorites search, we call the search endpoint to get favorites and pass in the result to the products search endpoint
    // to get product information.
    override fun search(query: String, sort: SearchPublisherSortBy, filter: List<String>?, page: Int?, cursor: String?, limit: Int?, isNewFetch: Boolean) {
        if (isNewFetch) { isFetchingData = false }
        if (isFetchingData) return
        isFetchingData = true
        // Repeating the same query pages on from the count already shown, so 12 records give
        // cursor "12". A new query, or a missing adapter, restarts at "0".
        latestCursor = if (query == latestQuery) { dataRequestAdapter?.numberOfRecs()?.toString() ?: "0" } else { "0" }
        if (latestCursor == "0") { trackingSearchStart(query); favorites.clear() }
        latestQuery = query
        isFetching = false
        dataRequestAdapter?.showLoading()
        addProductsSelectorViewModel.searchFavorites(query = query, sort = sort, limit = limit, cursor = latestCursor, lifeCycleScope = lifeCycleScope)
    }

    override fun next(idx: Int) {
        if (isFetching) {
            // In fetch mode the cursor is the id of the last favorite received.
            fetch(cursor = thisMeta.lastId)
            return
        }
        // The query is unchanged, so search computes the offset from the records already shown.
        search(latestQuery)
    }

    override fun reset() {
        clearSearch()
        fetch()
    }

    override fun searchTextChanged(query: String, searchView: BaseSearchComposableXmlView) {
        dataRequestAdapter?.searchTextChanged(query); productSearchView = searchView
    }

    // Clears the search before the caller-supplied exit action runs; by default that action does
    // nothing.
    override fun productsSelectorIsExiting() {
        clearSearch()
        specialSelectorExitRun()
    }

    override fun setRecentlySearched(query: String) {
        // nothing needs to be done here.
    }

    override fun removeRecentlySearched() {
        // nothing needs to be done here.
    }

    override fun clearSearch() {
        latestQuery = ""
        productSearchView?.xmlViewState?.clearQuery()
    }

    override val secondaryResult = MainThreadMediatorLiveData<ApiResponsePublisherProductList>(lifeCycleScope)

    private val addProductsSelectorViewModel by lazy { AddProductsSelectorViewModel() }

    // searching for favorites and then for the products of those favorites is packaged as this chain of results.
    override fun setObservers() {
        addProductsSelectorViewModel.result.observe(lifeCycleDelegate.viewOrLifeCycleOwner, Observer { wrapper ->
            if (wrapper != null && wrapper.isSuccessful && wrapper.data != null) {
                meta = wrapper.data!!.meta
                // Only fetch mode pages by id; an empty page stores an empty id.
                if (isFetching) { thisMeta.lastId = if (wrapper.data!!.mFavorites.isEmpty()) "" else wrapper.data!!.mFavorites.last().id }
                val favs = wrapper.data!!.mFavorites
                favorites.addAll(favs)
                // Favorites without a product id are skipped, so the count tracked below can be
                // less than the page size.
                val productIds = favs.mapNotNull {
                    it.productIdForProductsApiRequest()
                }
                setTrackingSearchComplete(productIds.size)
                fetchProducts(productIds)
            } else {
                isFetchingData = false
                dataRequestAdapter?.hideLoading()
            }
        })
        addProductsSelectorViewModel.productsResult.observe(lifeCycleDelegate.viewOrLifeCycleOwner, Observer { wrapper ->
            if (wrapper != null && wrapper.isSuccessful) { wrapper.data?.let { result.postValue(it) } }
            // The guard is released after the products step completes, or above when the
            // favorites step fails.
            isFetchingData = false
            dataRequestAdapter?.hideLoading()
        })
    }

    private fun setTrackingSearchComplete(productIds: Int) {
        if (isFetching) return // do not track plain fetches, search only.
        // With cursor "20", 20 records shown and 5 new ids, the search reports 25; with a cursor
        // of "0" it reports just 5.
        val soFar = if (latestCursor == "0") 0 else dataRequestAdapter?.numberOfRecs() ?: 0
        trackingSearchComplete(latestQuery, productIds + soFar)
    }

    private fun fetchProducts(productIds: List<String>) {
        addProductsSelectorViewModel.fetchProducts(productIds, lifeCycleScope = lifeCycleScope)
    }

    override fun updateAdapter(response: ApiResponsePublisherProductList?): Boolean {
        // The list is replaced only for a first page, meaning a null cursor in fetch mode or "0"
        // in search mode; any later page is appended.
        val clearExisting = (isFetching && latestCursor == null) || (!isFetching && latestCursor == "0")
        // attach all favorites collected so far to the response
        response?.favorites?.mFavorites = favorites
        dataRequestAdapter?.update(response!!, clearExisting)
        return clearExisting
    }

    override fun isThereMoreData(idx: Int): Boolean {
        val next = thisMeta.nextUrl
        // Paging depends only on the meta's nextUrl; a null or empty value means no more pages.
        return next != null && next.isNotEmpty()
    }

    private val favorites = mutableListOf<Favorite>()

    // Runs after every property initializer above it, so favorites and the lazy view model exist
    // before the observers are registered.
    init {
        setObservers()
    }
}
