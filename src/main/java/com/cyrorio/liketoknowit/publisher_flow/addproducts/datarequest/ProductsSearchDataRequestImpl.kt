package com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest

import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.delegates.SetProductDrawerDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.IRecentlySearchedAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.RecentlySearchedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.AddProductsSelectorFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.SelectorDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.RecentlySearchedViewModel
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.AlgoliaMeta
import com.cyrorio.liketoknowit.publisher_flow.api.meta.IPublisherFlowMeta
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedPublisherProducts
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publishers.PublisherViewModel
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * An [IDataRequest] for product search that shows the results in the [AddProductsSelectorFragment].
 * @property result Updated with the results of the search.
 * @property meta Algolia Meta data about the search.
 */
class ProductsSearchDataRequestImpl(
    mLifeCycleScope: CoroutineScope,
    private val mSetProductDrawerDelegate: SetProductDrawerDelegate,
    private val mLifeCycleDelegate: LifeCycleDelegate
): IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherProductList>,
    RecentlySearchedDelegate, KoinComponent {

    //region Injected dependencies
    private val publisherViewModel: PublisherViewModel by inject()
    //endregion

    override var dataRequestAdapter: IDataRequestAdapter<ApiResponsePublisherProductList>? = null
    override var productSearchView: BaseSearchComposableXmlView? = null

    override var recentlySearchedAdapter: IRecentlySearchedAdapter? = null

    override var trackingPage = ""
    override var result = MainThreadMediatorLiveData<ApiResponsePublisherProductList>(mLifeCycleScope)
    override var secondaryResult = MainThreadMediatorLiveData<ApiResponsePublisherProductList>(mLifeCycleScope)
    override var meta: IPublisherFlowMeta = AlgoliaMeta()
    /**
     * This throws ClassCastException if meta is ever assigned an IPublisherFlowMeta that is not an
     * AlgoliaMeta.
     */
    private val thisMeta
        get() = meta as AlgoliaMeta
    override var isFetching = true

    override var latestQuery = ""
    private var isFetchingData = false
    private var noResultsQuery = ""
    private var isResetting = false

    override var sortBy: FetchPublisherSortBy = FetchPublisherSortBy.NAME

    // View model scoped to the lifecycle activity.
    private val searchProductsViewModel: RecentlySearchedViewModel by lazy {
        // Every user in the same activity shares one instance.
        ViewModelProvider(
            mLifeCycleDelegate.lifeCycleActivity
        )[RecentlySearchedViewModel::class.java]
    }
    private var selectorFragment: AddProductsSelectorFragment? = null

    init {
        // The observer is registered at construction, so the lifecycle owner must be available
        // before this object is created.
        setObservers()
    }
    
    /**
     * Loads more results: calls [fetch] while fetching, otherwise calls [search] with the latest query.
     * @param idx Not used.
     */
    override fun next(idx: Int) {
        // While a fetch is in progress, more results come from fetch. After a search, they come
        // from repeating latestQuery.
        if (isFetching) {
            fetch()
        } else {
            search(latestQuery)
        }
    }

    /**
     * Resets [meta] and searches again with the latest query.
     * Ignored while data is being fetched, unless [isNewFetch] is true.
     * @param isNewFetch True if this is the beginning of a new fetch.
     */
    override fun fetch(page: Int?, cursor: String?, limit: Int?, isNewFetch: Boolean) {
        if (isNewFetch)
            isFetchingData = false

        // Only one request runs at a time. Repeated calls are dropped until the observer clears
        // isFetchingData, unless isNewFetch forces them through.
        if (isFetchingData)
            return
        isFetchingData = true

        // The loading indicator is shown only for paged requests, which pass a cursor. First-page
        // fetches skip it.
        if (cursor != null)
            dataRequestAdapter?.showLoading()

        meta = AlgoliaMeta()

        search(query = latestQuery, isNewFetch = true)
    }

    /**
     * Stores the query and passes it to [searchAlgolia].
     */
    override fun search(
        query: String,
        sort: SearchPublisherSortBy,
        filter: List<String>?,
        page: Int?,
        cursor: String?,
        limit: Int?,
        isNewFetch: Boolean
    ) {
        if (isNewFetch)
            isFetchingData = false

        if (isFetchingData)
            return

        // Paging is reset and tracking started only when the query changes.
        if (query != latestQuery) {
            meta = AlgoliaMeta()
            trackingSearchStart(query)
        }
        isFetchingData = true
        latestQuery = query
        // This marks the request as a search. next() then repeats search, and completion tracking
        // is reported.
        isFetching = false
        searchAlgolia(query)
    }

    /**
     * Passes the user's current query to the adapter and keeps [searchView] as [productSearchView].
     * @param query The user's current query.
     */
    override fun searchTextChanged(query: String, searchView: BaseSearchComposableXmlView) {
        dataRequestAdapter?.searchTextChanged(query)
        productSearchView = searchView
    }

    override fun setRecentlySearched(query: String) {
        // A query recorded by removeRecentlySearched() as having no results is removed rather than
        // added, so it never stays in the recent list.
        if (query == noResultsQuery) {
            // We don't want to add a query with no results in it.
            removeRecentlySearched(query)
        } else {
            if (!isRecentlySearched(query, recentlySearchedAdapter)) {
                // This is not a recently searched item.
                addRecentlySearched(query)
            }
        }
    }

    override fun removeRecentlySearched() {
        // Only done when no retailer filters are set.
        if (!latestQuery.isEmpty() && PublisherFlowConfig.retailerFilters.isNullOrEmpty()) {
            noResultsQuery = latestQuery
            removeRecentlySearched(latestQuery)
        }
    }

    override fun reset() {
        // While this flag is set, productsSelectorIsExiting returns at once, so clearing and
        // nulling the fragment happen only here for the whole reset.
        isResetting = true
        clearSearch()
        // Remove fragment from backstack.
        mLifeCycleDelegate.lifeCycleActivity.supportFragmentManager.popBackStack(
            mLifeCycleDelegate.lifeCycleActivity.getString(R.string.add_products_search_products_fragment_tag),
            0
        )
        selectorFragment = null
        isResetting = false
    }

    override fun productsSelectorIsExiting() {
        // This is skipped during reset(), which already clears the search and the fragment
        // reference.
        if (isResetting) return
        clearSearch()
        selectorFragment = null
    }

    override fun clearSearch() {
        latestQuery = ""
        productSearchView?.xmlViewState?.clearQuery()
    }

    override fun setObservers() {

        // Observer for list of products search results.
        publisherViewModel.productSearchResult.observe(mLifeCycleDelegate.viewOrLifeCycleOwner) {
            // An empty latestQuery means the search was cleared, so a late response only hides
            // loading and is not shown.
            if (latestQuery.isNotEmpty()) {
                // Update meta from the response.
                thisMeta.cpFrom(it)


                val hits = it.hits
                val response = ApiResponsePublisherProductList(
                    productResponse = ApiResponsePublisherProductList.toAlgoliadMap(hits)
                )

                setTrackingSearchComplete(hits.size)
                showProducts()
                result.postValue(response)
                dataRequestAdapter?.hideLoading()
            } else {
                // Search results have come back after search query is cleared programmatically.
                dataRequestAdapter?.hideLoading()
            }
            // This is cleared in both branches. Otherwise the guards in fetch and search would
            // block every later request.
            isFetchingData = false
            selectorFragment?.hideLoadingSpinner()
        }
    }

    /**
     * Sets the tracking. Called when the search completes.
     */
    private fun setTrackingSearchComplete(hits: Int) {
        if (!isFetching) {
            // Worked example: with 20 hits on page 2 and hitsPerPage 20, the total reported is 20
            // + 2 * 20 = 60. This is only reported for search requests, not fetches.
            trackingSearchComplete(latestQuery,
                hits + thisMeta.page * thisMeta.hitsPerPage
            )
        }
    }
    override fun updateAdapter(resultData: ApiResponsePublisherProductList?): Boolean {
        var resultsAreEmpty = false
        // The flag is true only for the first page, and the adapter receives it to tell a first
        // page apart from later ones.
        if (thisMeta.page == 0) {
            resultsAreEmpty = true
        }
        // This cast throws if resultData is null.
        dataRequestAdapter?.update(resultData as ApiResponsePublisherProductList, resultsAreEmpty)
        return resultsAreEmpty
    }

    override fun isThereMoreData(idx: Int): Boolean {
        // Example: with nbPages 3, page 2 gives true and page 3 gives false.
        return (thisMeta.nbPages > thisMeta.page)
    }

    private fun searchAlgolia(query: String) {}

    /**
     * If the Products Selector fragment is not visible, display it.
     */
    private fun showProducts() {
        // The selector is created only once. fragmentFactory stores the new instance, and later
        // results reuse it until reset or exit sets it back to null.
        if (selectorFragment == null) {
            KotlinExtensions.showComposableFragment(
                clazz = AddProductsSelectorFragment::class.java,
                args = bundleOf(
                    "ARG_TRACKING_PAGE" to "all-products",
                    "ARG_BACK_OUT_TO_FRAGMENT" to RsApplication.appContext.getString(R.string.add_products_landing_tag)
                ),
                fragmentFactory = { fragment, _ ->
                    selectorFragment = fragment as AddProductsSelectorFragment
                    mSetProductDrawerDelegate.setProductDrawer(selectorFragment as SelectorDelegate)
                    selectorFragment?.setDelegates(this, null, null)
                    selectorFragment?.view?.rootView?.findViewById<View>(
                        R.id.selector_container)?.visibility = View.VISIBLE
                }
            )
        }
    }

    //region Recently Searched
    override fun isRecentlySearched(query: String, adapter: IRecentlySearchedAdapter?): Boolean {
        var isSearched = false
        if (adapter != null) {
            isSearched = adapter.isRecentlySearched(query)
        }
        return isSearched
    }

    override fun addRecentlySearched(query: String) {
        recentlySearchedAdapter?.addRecentlySearched(query)
        searchProductsViewModel.addRecentlySearchedProducts(
            RecentlySearchedPublisherProducts(
                query
            ),
            mLifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
        ).observe(mLifeCycleDelegate.viewOrLifeCycleOwner) {
        }
    }

    override fun removeRecentlySearched(query: String) {
        recentlySearchedAdapter?.removeRecentlySearched(query)
        searchProductsViewModel.removeRecentlySearchedProducts(
            query,
            mLifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
        ).observe(mLifeCycleDelegate.viewOrLifeCycleOwner) {
        }
    }

    /**
     * The stored entry is removed by query text, and the visible row is removed by its position in
     * the given adapter.
     */
    override fun removeRecentlySearched(query: String, position: Int, adapter: IRecentlySearchedAdapter) {
        searchProductsViewModel.removeRecentlySearchedProducts(
            query,
            mLifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
        ).observe(mLifeCycleDelegate.viewOrLifeCycleOwner) {
        }
        adapter.removeRecentlySearched(position)
    }

    //endregion Recently Searched
}
