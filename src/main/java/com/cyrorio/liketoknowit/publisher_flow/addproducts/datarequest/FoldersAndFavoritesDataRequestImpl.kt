/*
 * Loads the folders and favorites lists for the add-products folder screen, and keeps the recent
 * searches list. A fetch or a folder search calls the view model, and three observers chain the
 * replies. A folders reply asks for each folder's most recent favorite, that reply asks for the
 * matching products, and the products reply puts the folders into the adapter. After a folder
 * search the chain switches to favorites mode and runs the favorites and products steps again,
 * posting each page to secondaryResult. Every step reads and writes the shared mMode,
 * isFetchingData, cursors and meta objects, so a second request is dropped while one is running
 * unless it starts a new fetch.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.IRecentlySearchedAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.RecentlySearchedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.AddProductsSelectorViewModel
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.RecentlySearchedViewModel
import com.cyrorio.liketoknowit.publisher_flow.api.meta.IPublisherFlowMeta
import com.cyrorio.liketoknowit.publisher_flow.api.meta.PublisherMeta
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedFoldersAndFavorites
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import common.extensions.KotlinExtensions.getUnstrippedLegacyId

import kotlinx.coroutines.CoroutineScope

/**
 * Section 0 of the adapter holds folders and section 1 holds favorites. The idx arguments and
 * numberOfRecs calls use these numbers.
 */
class FoldersAndFavoritesDataRequestImpl(private val viewOrLifeCycleOwner: LifeCycleDelegate, private val loadingDelegate: LoadingDelegate, private val parentFragment: AddProductsFoldersFragment): IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherFolders>, RecentlySearchedDelegate {
    override var dataRequestAdapter: IDataRequestAdapter<ApiResponsePublisherProductList>? = null
    /**
     * Guard against overlapping requests. It is set when a chain starts and cleared by the step
     * that ends it.
     */
    private var isFetchingData = false
    /**
     * Paging cursors sent with the next request. "0" marks the first page of a search, and null
     * marks the first page of a plain fetch.
     */
    private var latestCursorFavorites: String? = null
    private var latestCursorFolders: String? = null
    override var productSearchView: BaseSearchComposableXmlView? = null
    override var recentlySearchedAdapter: IRecentlySearchedAdapter? = null
    /**
     * Tells the shared observers which step the chain is in. FETCH browses folders only, FOLDERS
     * searches folders and then continues into favorites, and FAVORITES pages through favorites.
     */
    private var mMode: Mode = Mode.FETCH
    /**
     * Holds the last search parameters so searchFavorites can run the same query without
     * arguments.
     */
    private var searchSet = SearchSet()

    override var trackingPage: String = ""
    override var result: MainThreadMediatorLiveData<ApiResponsePublisherFolders> = MainThreadMediatorLiveData(viewOrLifeCycleOwner.viewOrLifeCycleOwner.lifecycleScope)
    private val favoritesResult: MainThreadMediatorLiveData<ApiResponsePublisherProductList> = MainThreadMediatorLiveData(viewOrLifeCycleOwner.viewOrLifeCycleOwner.lifecycleScope)

    override var meta: IPublisherFlowMeta = PublisherMeta()
    var metaFavorites: IPublisherFlowMeta = PublisherMeta()

    /**
     * True while browsing with fetch and false while searching. It picks which first-page rule
     * updateAdapter uses and whether search-complete tracking runs.
     */
    override var isFetching: Boolean = true
    override var latestQuery: String = ""
    override var sortBy: FetchPublisherSortBy = FetchPublisherSortBy.NAME

    /**
     * Both getters assume the stored meta objects are PublisherMeta, which is the type every
     * assignment in this class creates.
     */
    private val thisMeta: PublisherMeta
        get() = meta as PublisherMeta
    private val thisMetaFavorites: PublisherMeta
        get() = metaFavorites as PublisherMeta

    /**
     * Running state that the observers fill in. products carries the folders to the adapter, and
     * favorites collects every favorites page of the current query.
     */
    private val products = ApiResponsePublisherProductList()
    private val myFolders = ApiResponsePublisherFolders()

    private val favorites = mutableListOf<Favorite>()
    override val secondaryResult: MainThreadMediatorLiveData<ApiResponsePublisherProductList>
        get() = favoritesResult
    /**
     * The last query reported as having no results, so setRecentlySearched removes it instead of
     * saving it.
     */
    private var noResultsQuery = ""

    /**
     * Shared through the activity's ViewModelProvider, so the recent-search storage outlives this
     * object.
     */
    private val searchProductsViewModel: RecentlySearchedViewModel by lazy {
        ViewModelProvider(viewOrLifeCycleOwner.lifeCycleActivity).get(
            RecentlySearchedViewModel::class.java)
    }

    private val addProductsSelectorViewModel: AddProductsSelectorViewModel by lazy {
        AddProductsSelectorViewModel()
    }
    /**
     * Observers are registered once, here. lifeCycleScope is declared below this block and is
     * initialized after it, because Kotlin runs initializers in declaration order. Only the
     * observer callbacks and later calls read it.
     */
    init {
        setObservers()
        readSortBy()
    }
    /**
     * Uses the fragment's view lifecycle scope when the view already exists, and otherwise the
     * owner's lifecycle scope.
     */
    private var lifeCycleScope: CoroutineScope = when (viewOrLifeCycleOwner.lifeCycleFragment.view != null) {
        true -> viewOrLifeCycleOwner.viewOrLifeCycleOwner.lifecycleScope
        false -> viewOrLifeCycleOwner.lifeCycleOwner.lifecycleScope
    }

    @Suppress("IncorrectFormatting")
    private fun readSortBy() {
        // Takes the stored sort name for the edit-folders mode. A missing name gives NAME, and so
        // does a name that matches no constant, because valueOf throws IllegalArgumentException
        // and it is caught.
        sortBy = PublisherFlowConfig.getFoldersSortBy(AddProductsFoldersFragment.PresentationMode.EDIT_FOLDERS)?.let { safeSortBy ->
            try {
                FetchPublisherSortBy.valueOf(safeSortBy)
            } catch (e: IllegalArgumentException) {
                FetchPublisherSortBy.NAME
            }
        } ?: FetchPublisherSortBy.NAME
    }

    enum class Mode {
        FOLDERS,
        FAVORITES,
        FETCH,
    }

    private class SearchSet(
        val query: String = "",
        val sort: SearchPublisherSortBy = SearchPublisherSortBy.DATE_DESCENDING,
        val filter: List<String>? = null,
        val page: Int? = null,
        val cursor: String? = null,
        val limit: Int? = null,
        var isNewFetch: Boolean = false,
    )

    /**
     * Starts the browsing chain at the folders step. With isNewFetch the guard and paging meta are
     * reset first, so a refresh is never dropped by a request still in flight.
     */
    override fun fetch(page: Int?, cursor: String?, limit: Int?, isNewFetch: Boolean) {
        mMode = Mode.FETCH
        if (isNewFetch) {
            isFetchingData = false
            meta = PublisherMeta()
        }

        /**
         * Drops overlapping requests. isFetchingData is cleared again only when the products step
         * completes, the chain switches to favorites mode, or a folders or favorites step ends
         * without data.
         */
        if (isFetchingData) {
            return
        }
        isFetchingData = true

        cursor?.let {
            dataRequestAdapter?.showLoading()
        }

        isFetching = true

        /**
         * A null cursor makes updateAdapter treat the reply as the first page while browsing.
         */
        latestCursorFolders = cursor
        // Folders are fetched first and favorites afterwards. While a pull to refresh is already
        // showing progress, the adapter's loading state is not set again.
        val pullToRefresh = ((loadingDelegate as? AddProductsFoldersFragment)?.pullToRefresh)
        if (pullToRefresh?.isRefreshing() != true) {
            dataRequestAdapter?.showLoading()
        }
        addProductsSelectorViewModel.fetchFolders(
            limit = limit,
            cursor = cursor,
            sort = sortBy,
            lifeCycleScope = lifeCycleScope
        )
    }

    /**
     * Starts a folder search. A new fetch skips the guard and restarts at cursor "0". A follow-up
     * page uses the number of folders already shown as its cursor: for example, the same query
     * with 20 folders listed sends "20", while a changed query starts again at "0".
     */
    override fun search(query: String, sort: SearchPublisherSortBy, filter: List<String>?, page: Int?, cursor: String?, limit: Int?, isNewFetch: Boolean) {
        mMode = Mode.FOLDERS
        searchSet = SearchSet(
            query,
            sort,
            filter,
            page,
            cursor,
            limit,
            isNewFetch
        )
        if (isNewFetch) {
            latestCursorFolders = "0"
            meta = PublisherMeta()
        }
        else {
            if (isFetchingData) {
                return
            }

            latestCursorFolders = if (query == latestQuery && dataRequestAdapter != null) {
                dataRequestAdapter?.numberOfRecs(0).toString()
            }
            else {
                "0"
            }
        }

        // isFetching is set to false below, which switches tracking and first-page checks to the
        // search rules.
        isFetchingData = true

        // Tracking for the start of a search is reported only for the first page.
        if (latestCursorFolders == "0") {
            trackingSearchStart(query)
        }

        latestQuery = query
        isFetching = false

        dataRequestAdapter?.showLoading()

        addProductsSelectorViewModel.searchFolders(
            query = query,
            limit = limit,
            cursor = latestCursorFolders,
            lifeCycleScope = lifeCycleScope
        )
    }

    /**
     * Runs the favorites search with the stored search parameters. The local vals copy the
     * SearchSet fields, and return exits the whole function. Cursor rules match search but use
     * section 1 counts and latestCursorFavorites.
     */
    @Suppress("IncorrectFormatting")
    fun searchFavorites() {
        mMode = Mode.FAVORITES

        searchSet.run {
            val query = query
            val sort = sort
            val filter = filter
            val page = page
            val cursor = cursor
            val limit = limit
            val isNewFetch = isNewFetch

            if (isNewFetch) {
                latestCursorFavorites = "0"
                metaFavorites = PublisherMeta()
            } else {
                if (isFetchingData) {
                    return
                }

                latestCursorFavorites = if (query == latestQuery && dataRequestAdapter != null) {
                    dataRequestAdapter?.numberOfRecs(1).toString()
                } else {
                    "0"
                }
            }

            isFetchingData = true

            // On the first page the collected favorites are cleared, so the list posted later
            // restarts for the new query.
            if (latestCursorFavorites == "0") {
                trackingSearchStart(query)
                favorites.clear()
            }

            latestQuery = query
            isFetching = false

            dataRequestAdapter?.showLoading()

            addProductsSelectorViewModel.searchFavorites(
                query = query,
                sort = sort,
                limit = limit,
                cursor = latestCursorFavorites,
                lifeCycleScope = lifeCycleScope
            )
        }
    }

    /**
     * Loads the next page. idx 1 pages favorites and idx 0 pages folders. Any other idx goes by
     * mode: a search continues in its own mode, while browsing calls fetch with the lastId of the
     * current meta as the cursor.
     */
    @Suppress("IncorrectFormatting")
    override fun next(idx: Int) {
        if (isFetchingData) { return }

        if (idx == 1) {
            searchSet.isNewFetch = false
            searchFavorites()
            return
        } else if (idx == 0) {
            search(latestQuery)
            return
        }

        when {
            mMode != Mode.FETCH && !isFetching -> when {
                mMode == Mode.FAVORITES -> {
                    searchSet.isNewFetch = false
                    searchFavorites()
                }
                mMode == Mode.FOLDERS -> search(latestQuery)
                else -> search(latestQuery)
            }
            else -> fetch(cursor = if (mMode == Mode.FAVORITES) thisMetaFavorites.lastId else thisMeta.lastId)
        }
    }

    override fun searchTextChanged(query: String, searchView: BaseSearchComposableXmlView) {
        dataRequestAdapter?.searchTextChanged(query)
        productSearchView = searchView
    }

    /**
     * Saves a query as recent unless it is the last query reported as having no results. In that
     * case it is removed from the list instead.
     */
    override fun setRecentlySearched(query: String) {
        if (query == noResultsQuery) {
            removeRecentlySearched(query)
        } else {
            if (!isRecentlySearched(query, recentlySearchedAdapter)) {
                addRecentlySearched(query)
            }
        }
    }

    /**
     * Called when a search finds nothing. It remembers the query so that a later
     * setRecentlySearched call for it removes it rather than adding it.
     */
    override fun removeRecentlySearched() {
        if (latestQuery.isNotEmpty()) {
            noResultsQuery = latestQuery
            removeRecentlySearched(latestQuery)
        }
    }

    /**
     * Clears the query and its view text, then browses again from the start with fetch's default
     * arguments.
     */
    override fun reset() {
        clearSearch()
        fetch()
    }
    override fun productsSelectorIsExiting() {
        clearSearch()
    }
    override fun clearSearch() {
        latestQuery = ""
        productSearchView?.xmlViewState?.clearQuery()
    }

    override fun setObservers() {
        // The folders step. On success with folders it stores the meta and folders, reports
        // tracking, and asks for each folder's mostRecentFavoriteId. Folders without an id are
        // dropped from that request by filterNotNull.
        addProductsSelectorViewModel.foldersResult.observe(viewOrLifeCycleOwner.viewOrLifeCycleOwner, Observer { response ->
            parentFragment.onFoldersResult(response)
            if (response?.isSuccessful == true && (response.data as? ApiResponsePublisherFolders)?.folders.isNullOrEmpty().not()) {
                meta = (response.data as? ApiResponsePublisherFolders)!!.meta
                myFolders.folders = (response.data as? ApiResponsePublisherFolders)!!.folders
                setTrackingSearchComplete(myFolders.folders.size)
                val folders = (response.data as? ApiResponsePublisherFolders)!!.folders
                val list = mutableListOf<String?>()
                folders.forEach {
                    list.add(it.mostRecentFavoriteId)
                }
                addProductsSelectorViewModel.fetchFavorites(
                    favoriteIds = list.filterNotNull(),
                    lifeCycleScope = lifeCycleScope
                )
            } else {
                // There are no folders, so switch to favorites list.
                if (mMode == Mode.FOLDERS) {
                    products.folders.folders = emptyList()
                    dataRequestAdapter?.update(products, true)
                    changeToFavoritesMode()
                } else {
                    loadingDelegate.onRefreshingStateChanged(false)
                    isFetchingData = false
                    dataRequestAdapter?.hideLoading()
                }
            }
        })

        // In folders or fetch mode this reply holds the folders' recent favorites. Each folder
        // gets the favorite whose id equals its mostRecentFavoriteId, ignoring case, or a blank
        // Favorite when none matches. Products for those favorites are then requested.
        addProductsSelectorViewModel.result.observe(viewOrLifeCycleOwner.viewOrLifeCycleOwner, Observer { response ->
            if (mMode == Mode.FOLDERS || mMode == Mode.FETCH) {
                var primaryFavorites: List<Favorite>? = response.data?.mFavorites
                primaryFavorites?.run {
                    myFolders.folders.forEach { item ->
                        val matchingFavorite = firstOrNull { it.id.equals(item.mostRecentFavoriteId, true) }
                            ?: Favorite()
                        item.mRecentFavorite = matchingFavorite
                    }
                }

                val productIds: List<String> = primaryFavorites?.mapNotNull {
                    it.productIdForProductsApiRequest()
                } ?: listOf()
                fetchProducts(productIds)
            } else {
                // In favorites mode this is a page of search results. It is appended to favorites,
                // and while browsing its last id becomes the cursor that next uses.
                if (response?.isSuccessful == true && response.data != null) {
                    metaFavorites = (response.data as? ApiResponsePublisherFavoritesList)!!.meta
                    if (isFetching) {
                        thisMetaFavorites.lastId = (response.data as? ApiResponsePublisherFavoritesList)!!.mFavorites.last().id
                    }

                    var fetchedFavorites = (response.data as? ApiResponsePublisherFavoritesList)!!.mFavorites
                    favorites.addAll(fetchedFavorites)
                    val productIds: List<String> = fetchedFavorites?.mapNotNull {
                        it.productIdForProductsApiRequest()
                    } ?: listOf()
                    setTrackingSearchComplete(productIds.size)
                    fetchProducts(productIds)
                } else {
                    // Hide loading indicator since there are no favorites to fetch
                    isFetchingData = false
                    dataRequestAdapter?.hideLoading()
                }
            }
        })
        
        // The products step. In folders or fetch mode each folder's recent favorite gets the
        // product whose productId matches the favorite's unstripped legacy id, ignoring case.
        // Folders with no match keep their current product.
        addProductsSelectorViewModel.productsResult.observe(viewOrLifeCycleOwner.viewOrLifeCycleOwner, Observer { response ->
            if (mMode == Mode.FOLDERS || mMode == Mode.FETCH) {
                val productMap = response.data?.products
                myFolders.folders.forEach { item ->
                    val product = productMap?.values?.firstOrNull {
                        it.productId.equals(item.mRecentFavorite.productId.getUnstrippedLegacyId(), true)
                    }
                    product?.run {
                        item.mRecentFavorite.product = this
                    }
                }

                products.folders = myFolders
                updateAdapter(response.data)
                isFetchingData = false

                // A folder search continues into favorites here. Browsing ends after folders.
                if (mMode == Mode.FOLDERS) {
                    // Now that the folders list is populated, load the favorites list
                    changeToFavoritesMode()
                }
                else {
                    dataRequestAdapter?.hideLoading()
                }
            }
            else {
                loadingDelegate.onRefreshingStateChanged(false)
                if (response?.isSuccessful == true && response.data != null) {
                    dataRequestAdapter?.hideLoading()
                    // The reply is replaced with every favorite collected for this query, so the
                    // adapter gets the full list rather than only the last page.
                    response.data?.favorites?.mFavorites = favorites
                    updateAdapter(response.data)
                }
                isFetchingData = false
                dataRequestAdapter?.hideLoading()
            }
        })
    }

    /**
     * The guard is cleared first because searchFavorites drops the call while isFetchingData is
     * set, unless the stored search is a new fetch.
     */
    private fun changeToFavoritesMode() {
        isFetchingData = false
        mMode = Mode.FAVORITES
        searchFavorites()
    }

    /**
     * Reports the total number of results for a search; browsing reports nothing. Later pages add
     * to what the adapter already shows: for example, cursor "20" with 20 favorites shown and 10
     * new ones reports 30.
     */
    private fun setTrackingSearchComplete(count: Int) {
        if (mMode != Mode.FOLDERS && mMode != Mode.FETCH) {
            if (!isFetching) {
                val current: Int = if (latestCursorFavorites == "0") 0 else dataRequestAdapter?.numberOfRecs(1) ?: 0
                trackingSearchComplete(latestQuery, current + count)
            }
        } else {
            if (!isFetching) {
                val current: Int = if (latestCursorFolders == "0") 0 else dataRequestAdapter?.numberOfRecs(0) ?: 0
                trackingSearchComplete(latestQuery, current + count)
            }
        }
    }

    private fun fetchProducts(productIds: List<String>) {
        addProductsSelectorViewModel.fetchProducts(
            productIds,
            lifeCycleScope
        )
    }

    /**
     * Returns whether this reply is the first set of data. While browsing, that means the cursor
     * is null; while searching, it means the cursor is "0". The && checks bind before the ||.
     * Folders are pushed straight to the adapter, and favorites are posted through secondaryResult
     * with the flag set on the reply.
     */
    override fun updateAdapter(response: ApiResponsePublisherProductList?): Boolean {
        var isFirstSetOfData = false
        loadingDelegate.onRefreshingStateChanged(false)
        dataRequestAdapter?.hideLoading()

        return if (mMode == Mode.FOLDERS || mMode == Mode.FETCH) {
            if (isFetching && latestCursorFolders == null || !isFetching && latestCursorFolders == "0") {
                isFirstSetOfData = true
            }
            dataRequestAdapter?.update(products, isFirstSetOfData)
            isFirstSetOfData
        } else {
            if (isFetching && latestCursorFavorites == null || !isFetching && latestCursorFavorites == "0") {
                isFirstSetOfData = true
            }
            response?.let {
                it.mIsFirstSetOfData = isFirstSetOfData
                favoritesResult.postValue(it)
            }
            isFirstSetOfData
        }
    }

    /**
     * More data exists when the chosen meta has a non-empty nextUrl. idx 1 and idx 0 pick
     * favorites or folders directly, and any other idx follows the current mode.
     */
    override fun isThereMoreData(idx: Int): Boolean {
        return when {
            idx == 1 -> {
                thisMetaFavorites.nextUrl?.length?.run { this > 0 } ?: false
            }
            idx == 0 -> {
                thisMeta.nextUrl?.length?.run { this > 0 } ?: false
            }
            mMode == Mode.FAVORITES -> {
                thisMetaFavorites.nextUrl?.length?.run { this > 0 } ?: false
            }
            else -> {
                thisMeta.nextUrl?.length?.run { this > 0 } ?: false
            }
        }
    }

    override fun isRecentlySearched(query: String, adapter: IRecentlySearchedAdapter?): Boolean {
        return adapter?.isRecentlySearched(query) ?: false
    }

    /**
     * Updates the adapter at once and stores the query through the shared view model. The returned
     * LiveData is observed with a no-op observer tied to the view lifecycle, and its value is not
     * used.
     */
    override fun addRecentlySearched(query: String) {
        recentlySearchedAdapter?.addRecentlySearched(query)
        searchProductsViewModel.addRecentlySearchedFoldersAndFavorites(
            RecentlySearchedFoldersAndFavorites(query),
            viewOrLifeCycleOwner.viewOrLifeCycleOwner.lifecycleScope
        ).observe(viewOrLifeCycleOwner.viewOrLifeCycleOwner, Observer {  })
    }

    override fun removeRecentlySearched(query: String) {
        recentlySearchedAdapter?.removeRecentlySearched(query)
        searchProductsViewModel.removeRecentlySearchedFoldersAndFavorites(
            query,
            viewOrLifeCycleOwner.viewOrLifeCycleOwner.lifecycleScope
        ).observe(viewOrLifeCycleOwner.viewOrLifeCycleOwner, Observer {  })
    }

    /**
     * This variant removes the entry by position from the adapter it is given, rather than from
     * recentlySearchedAdapter by query.
     */
    override fun removeRecentlySearched(query: String, position: Int, adapter: IRecentlySearchedAdapter) {
        searchProductsViewModel.removeRecentlySearchedFoldersAndFavorites(
            query,
            viewOrLifeCycleOwner.viewOrLifeCycleOwner.lifecycleScope
        ).observe(viewOrLifeCycleOwner.viewOrLifeCycleOwner, Observer {  })
        adapter.removeRecentlySearched(position)
    }
}
