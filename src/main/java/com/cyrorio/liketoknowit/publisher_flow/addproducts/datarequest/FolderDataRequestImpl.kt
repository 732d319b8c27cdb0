/*
 * Loads the favorites of one folder page by page, or searches within them, and turns each page
 * into a product list for an adapter. fetch and search ask the view model for favorites. The
 * observer registered in init merges them into mFavorites, stores the paging meta and requests the
 * matching products. The products observer attaches the gathered favorites and posts the list to
 * result. mIsFetchingData blocks overlapping requests until a products response or a failed
 * favorites response clears it. isFetching decides whether paging goes by cursor or by record
 * offset, and updateAdapter uses it with latestCursor to choose between replacing and appending.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest

import android.view.View
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.IRecentlySearchedAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.AddProductsSelectorViewModel
import com.cyrorio.liketoknowit.publisher_flow.api.meta.IPublisherFlowMeta
import com.cyrorio.liketoknowit.publisher_flow.api.meta.PublisherMeta
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import common.extensions.KotlinExtensions.unstrippedLegacyId
import kotlinx.coroutines.CoroutineScope

class FolderDataRequestImpl(
    private val lifeCycleScope: CoroutineScope,
    private val lifeCycleDelegate: LifeCycleDelegate,
    private val folder: Folder
) : IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherProductList> {

    override var dataRequestAdapter: IDataRequestAdapter<ApiResponsePublisherProductList>? = null
    /**
     * In fetch mode this holds the cursor passed to fetch, null for the first page; in search mode
     * it holds the record offset as a string, "0" for a new query.
     */
    private var latestCursor: String? = null
    /**
     * True from the moment a request is sent until the products for it arrive, so repeated scroll
     * callbacks do not send duplicate requests.
     */
    private var mIsFetchingData = false
    override var productSearchView: BaseSearchComposableXmlView? = null
    override var recentlySearchedAdapter: IRecentlySearchedAdapter? = null
    override var trackingPage: String = ""

    /**
     * True after fetch and false after search; next, updateAdapter and setTrackingSearchComplete
     * branch on it.
     */
    override var isFetching = true
    override var latestQuery = ""
    override var sortBy: FetchPublisherSortBy = FetchPublisherSortBy.NAME
    override fun fetch(page: Int?, cursor: String?, limit: Int?, isNewFetch: Boolean) {
        // A new fetch drops the guard, so a fresh request goes out even while an earlier one is
        // pending.
        if (isNewFetch) {
            mIsFetchingData = false
        }

        if (mIsFetchingData) {
            return
        }

        mIsFetchingData = true
        // A cursor means a later page, so loaded favorites stay; without one the list starts over.
        if (cursor != null) {
            dataRequestAdapter?.showLoading()
        } else {
            mFavorites.clear()
        }

        isFetching = true
        latestCursor = cursor
        dataRequestAdapter?.showLoading()
        addProductsSelectorViewModel.fetchFavorites(folderIds = listOf(folder.id), limit = limit, cursor = cursor, lifeCycleScope = lifeCycleScope)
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
        if (isNewFetch) {
            mIsFetchingData = false
        }

        if (mIsFetchingData) {
            return
        }
        mIsFetchingData = true

        // Continuing the same query uses the adapter's record count as the offset, e.g. 40 loaded
        // records give "40"; a different query, or no adapter, gives "0".
        latestCursor = dataRequestAdapter?.takeIf {
            query == latestQuery
        }?.numberOfRecs()?.toString() ?: "0" // start from 0 on a new search
        if (latestCursor == "0") {
            mFavorites.clear()
            trackingSearchStart(query)
        }

        // This must run after the comparison above, or every call would look like a continuation
        // of the same query.
        latestQuery = query
        isFetching = false
        dataRequestAdapter?.showLoading()
        addProductsSelectorViewModel.searchFavorites(listOf(folder.id), query, sort, limit, latestCursor, lifeCycleScope)
    }

    override fun next(idx: Int) {
        // Fetch pages continue from the id of the last favorite received, while search recomputes
        // its offset from the adapter's count.
        return if (isFetching) {
            fetch(cursor = thisMeta.lastId)
        } else search(latestQuery)
    }

    override fun searchTextChanged(query: String, searchView: BaseSearchComposableXmlView) {
        dataRequestAdapter?.searchTextChanged(query)
        productSearchView = searchView
    }

    override fun reset() {
        clearSearch()
        fetch()
    }

    override fun productsSelectorIsExiting() {
        clearSearch()
        lifeCycleDelegate.lifeCycleFragment.view?.rootView?.findViewById<View>(R.id.search_view_include)?.findViewById<View>(R.id.filter_or_sort)?.setVisibility(View.VISIBLE)
    }

    override fun clearSearch() {
        latestQuery = ""
        productSearchView?.xmlViewState?.clearQuery()
    }

    private val addProductsSelectorViewModel: AddProductsSelectorViewModel by lazy {
        AddProductsSelectorViewModel()
    }

    override var result: MainThreadMediatorLiveData<ApiResponsePublisherProductList> =
        MainThreadMediatorLiveData<ApiResponsePublisherProductList>(
            lifeCycleScope
        )
    override var secondaryResult: MainThreadMediatorLiveData<ApiResponsePublisherProductList> =
        MainThreadMediatorLiveData<ApiResponsePublisherProductList>(
            lifeCycleScope
        )
    override var meta: IPublisherFlowMeta = PublisherMeta()

    override fun setObservers() {
        // mIsFetchingData stays true here on success and is only cleared once the products
        // response arrives.
        addProductsSelectorViewModel.result.observe(lifeCycleDelegate.viewOrLifeCycleOwner) { response ->
            if (response?.isSuccessful  == true && response.data != null) {
                meta = (response.data as ApiResponsePublisherFavoritesList).meta
                val favorites = (response.data as ApiResponsePublisherFavoritesList).mFavorites
                favorites.forEach {
                    it.ensureListedInFolder(folder)
                }
                addFavorites(favorites)
                if (isFetching) {
                    // For example, a page ending with favorite "f9" makes "f9" the next cursor; an
                    // empty page stores "".
                    thisMeta.lastId = if (favorites.isNotEmpty()) favorites.last().id else ""
                }
                val productIds =
                    favorites.mapNotNull { favorite -> favorite.productIdForProductsApiRequest() }

                val numProducts = productIds.size
                setTrackingSearchComplete(numProducts)
                fetchProducts(productIds)


            } else {
                mIsFetchingData = false
                dataRequestAdapter?.hideLoading()
            }
        }

        addProductsSelectorViewModel.productsResult.observe(lifeCycleDelegate.viewOrLifeCycleOwner) { response ->
            if (response?.isSuccessful == true) {
                response.data?.let {
                    (response.data as ApiResponsePublisherProductList).favorites.mFavorites =
                        mFavorites
                    result.postValue(it as ApiResponsePublisherProductList)
                }
            }
            // The guard and the loader are cleared whether or not the products request succeeded.
            mIsFetchingData = false;
            dataRequestAdapter?.hideLoading()
        }
    }

    private fun addFavorites(favorites: List<Favorite>) {
        favorites.forEach {
            // If the favorite is already in the list, the existing entry
            // becomes the base that gets listed in this folder
            mFavorites.firstOrNull { fromList -> fromList.id.equals(it.id, true) }?.let { base ->
                base.ensureListedInFolder(folder)
            } ?: mFavorites.add(it)
        }
    }

    private fun setTrackingSearchComplete(productIds: Int) {
        // Only searches are tracked; the count adds records already shown unless this is a new
        // search, e.g. 40 loaded plus 12 new products reports 52.
        if (!isFetching) {
            val alreadyLoaded = if (latestCursor == "0") 0 else dataRequestAdapter?.numberOfRecs() ?: 0
            trackingSearchComplete(latestQuery, productIds + alreadyLoaded)
        }
    }

    /***
     * Requests the product details for the given ids; the response arrives
     * through the view model's productsResult
     */
    private fun fetchProducts(productIds: List<String>) {
        addProductsSelectorViewModel.fetchProducts(productIds, lifeCycleScope)
    }

    override fun removeRecentlySearched() {
        // TODO - Implement
    }

    override fun setRecentlySearched(query: String) {
        // TODO - Implement
    }

    override fun updateAdapter(response: ApiResponsePublisherProductList?): Boolean {
        // Replace happens for the first page of a fetch (null cursor) or of a search ("0"); later
        // pages append.
        val replace =
            (isFetching && latestCursor == null) || (!isFetching && latestCursor == "0")
        dataRequestAdapter?.update(response as ApiResponsePublisherProductList, replace)
        return replace
    }

    override fun isThereMoreData(idx: Int): Boolean {
        // More pages exist as long as the last response's meta has a non-empty nextUrl.
        return !thisMeta.nextUrl.isNullOrEmpty()
    }

    /**
     * meta is read as PublisherMeta to reach lastId and nextUrl.
     */
    private val thisMeta: PublisherMeta
        get() = meta as PublisherMeta

    private val mFavorites = mutableListOf<Favorite>()

    init {
        // Observers are attached at construction, so the responses of the first request reach
        // them.
        setObservers()
    }

}

/**
 * Adds the folder's id to the favorite unless one matching it through unstrippedLegacyId and eq is
 * already listed.
 */
private fun Favorite.ensureListedInFolder(folder: Folder) {
    val folderId = folder.id
    if (folderIds.none { it.unstrippedLegacyId.eq(folderId.unstrippedLegacyId) }) {
        folderIds = (folderIds + folderId)
    }
}
