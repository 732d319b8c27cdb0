/*
 * Loads publisher folders page by page or by search query and gives each folder its most recent
 * favorite and that favorite's product before handing the combined list to an adapter. A fetch or
 * search asks the view model for folders, and three chained observers then do the rest. The
 * folders result asks for favorites, the favorites result asks for products, and the products
 * result updates the adapter. The isFetchingData flag is shared by all these steps and blocks
 * overlapping requests until the chain ends or fails. The isFetching flag records whether the last
 * request was a plain fetch or a search, which decides paging, tracking and whether adapter rows
 * are replaced.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.enums.FetchPublisherSortBy
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.IRecentlySearchedAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.AddProductsSelectorViewModel
import com.cyrorio.liketoknowit.publisher_flow.api.meta.IPublisherFlowMeta
import com.cyrorio.liketoknowit.publisher_flow.api.meta.PublisherMeta
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import common.extensions.KotlinExtensions
import kotlinx.coroutines.CoroutineScope

/**
 * Observers are registered in init, so the owner behind viewOrLifeCycleOwner must be usable when
 * this object is built.
 */
class FoldersDataRequestImpl(
    private val lifeCycleScope: CoroutineScope,
    private val viewOrLifeCycleOwner: LifeCycleDelegate,
) : IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherFolders> {
    override var dataRequestAdapter: IDataRequestAdapter<ApiResponsePublisherProductList>? = null
    override var recentlySearchedAdapter: IRecentlySearchedAdapter? = null

    private var isFetchingData = false
    private var latestCursor: String? = null
    override var productSearchView: BaseSearchComposableXmlView? = null

    override var trackingPage: String = ""
    override var result: MainThreadMediatorLiveData<ApiResponsePublisherFolders> =
        MainThreadMediatorLiveData(lifeCycleScope)
    override var secondaryResult: MainThreadMediatorLiveData<ApiResponsePublisherFolders> =
        MainThreadMediatorLiveData(lifeCycleScope)
    override var meta: IPublisherFlowMeta = PublisherMeta()
    override var isFetching = true
    override var latestQuery: String = ""
    override var sortBy: FetchPublisherSortBy = FetchPublisherSortBy.NAME

    /**
     * next and isThereMoreData read lastId and nextUrl through this cast, so meta must be a
     * PublisherMeta each time it is replaced.
     */
    private val thisMeta get() = meta as PublisherMeta
    private val products = ApiResponsePublisherProductList()

    private val myFolders = ApiResponsePublisherFolders()

    /**
     * Turns the stored string into an enum constant; a missing value or a string that names no
     * constant both fall back to NAME.
     */
    private fun readSortBy() {
        val foldersSortBy: String? =
            PublisherFlowConfig.getFoldersSortBy(AddProductsFoldersFragment.PresentationMode.POSTING_LTK)

        if (foldersSortBy != null) {
            sortBy = try {
                FetchPublisherSortBy.valueOf(foldersSortBy)
            } catch (iae: IllegalArgumentException) {
                FetchPublisherSortBy.NAME
            }
        } else {
            sortBy = FetchPublisherSortBy.NAME
        }
    }

    private val addProductsSelectorViewModel: AddProductsSelectorViewModel by lazy { AddProductsSelectorViewModel() }

    init {
        setObservers()
        readSortBy()
    }

    /**
     * isNewFetch clears the in-flight guard, so a forced reload runs even while an earlier chain
     * is still pending.
     */
    override fun fetch(page: Int?, cursor: String?, limit: Int?, isNewFetch: Boolean) {

        if (isNewFetch) { isFetchingData = false }

        if(isFetchingData) {
            return
        }
        else {
            isFetchingData = true
        }

        if (cursor != null) {
            dataRequestAdapter?.showLoading()
        }

        isFetching = true
        // A null cursor marks the first page, which updateAdapter later uses to replace the
        // adapter's rows rather than append.
        latestCursor = cursor

        dataRequestAdapter?.showLoading()

        addProductsSelectorViewModel.fetchFolders(
            null,
            null,
            limit,
            cursor,
            sortBy,
            lifeCycleScope
        )
    }

    /**
     * Unlike fetch, search sends no sort order and pages by record offset rather than by the last
     * id.
     */
    override fun search(query: String, sort: SearchPublisherSortBy, filter: List<String>?, page: Int?, cursor: String?, limit: Int?, isNewFetch: Boolean) {

        if (isNewFetch) { isFetchingData = false }

        if(isFetchingData) {
            return
        }
        else {
            isFetchingData = true
        }

        // Same query continues after the records already shown; a new query starts at "0"
        latestCursor = if (query == latestQuery && dataRequestAdapter != null) {
            dataRequestAdapter!!.numberOfRecs().toString()
        } else {
            "0"
        }

        // Search tracking starts only on the first page of a query, not on later pages.
        if (latestCursor == "0") {
            trackingSearchStart(query)
        }

        latestQuery = query
        // Marks search mode, so next pages through search and updateAdapter treats "0" as the
        // first page.
        isFetching = false

        dataRequestAdapter?.showLoading()

        addProductsSelectorViewModel.searchFolders(
            null,
            latestQuery,
            limit,
            latestCursor,
            lifeCycleScope
        )
    }

    /**
     * idx is not used; the mode flag picks the path, and fetch continues from the last id held in
     * meta.
     */
    override fun next(idx: Int) {
        if (isFetching) {
            fetch(cursor = thisMeta.lastId)
        } else {
            search(latestQuery)
        }
    }

    /**
     * The view is kept so clearSearch can clear its query later.
     */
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
    }

    /**
     * Emptying latestQuery makes the next search count as a new query, so it starts again at "0".
     */
    override fun clearSearch() {
        latestQuery = ""

        productSearchView?.xmlViewState?.clearQuery()
    }

    override fun setObservers() {

        addProductsSelectorViewModel.foldersResult
            .observe(viewOrLifeCycleOwner.viewOrLifeCycleOwner) { apiResponse: ApiResponse<ApiResponsePublisherFolders>? ->

                if (apiResponse != null && apiResponse.isSuccessful && apiResponse.data != null) {
                    // Replacing meta here updates the lastId and nextUrl that next and
                    // isThereMoreData read.
                    meta = apiResponse.data!!.meta
                    myFolders.folders = apiResponse.data!!.folders
                    setTrackingSearchComplete(myFolders.folders.size)

                    // Requests the favorites named by each folder's mostRecentFavoriteId; their
                    // results arrive in the observer below.
                    addProductsSelectorViewModel.fetchFavorites(
                        null,
                        null,
                        apiResponse.data!!.folders.map { it.mostRecentFavoriteId },
                        null,
                        null,
                        lifeCycleScope
                    )
                } else {
                    isFetchingData = false
                    dataRequestAdapter?.hideLoading()
                }

            }

        addProductsSelectorViewModel.result
            .observe(viewOrLifeCycleOwner.viewOrLifeCycleOwner) { apiResponse: ApiResponse<ApiResponsePublisherFavoritesList> ->
                val mFavoritesLst: List<Favorite>? = apiResponse.data?.mFavorites
                // Ids are matched case-insensitively, and a folder with no match gets an empty
                // Favorite, so every folder has a non-null mRecentFavorite for the products step.
                mFavoritesLst?.let { fLst ->
                    for (folder in myFolders.folders) {
                        var aFavorite: Favorite? =
                            fLst.firstOrNull { f -> f.id.equals(folder.mostRecentFavoriteId, true) }

                        if (aFavorite == null) {
                            aFavorite = Favorite()
                        }
                        folder.mRecentFavorite = aFavorite

                    }
                }

                // Favorites that yield no product id are dropped; a null list still triggers a
                // products request with an empty list, so the chain always reaches the products
                // observer.
                val productIdsLst: List<String>? =
                    mFavoritesLst?.mapNotNull { it.productIdForProductsApiRequest() }

                fetchProducts(productIds = productIdsLst ?: emptyList())

            }

        addProductsSelectorViewModel.productsResult
            .observe(viewOrLifeCycleOwner.viewOrLifeCycleOwner) { apiResponse: ApiResponse<ApiResponsePublisherProductList> ->

                val productsDict = apiResponse.data?.products
                for (folder in myFolders.folders) {
                    val favorite = folder.mRecentFavorite
                    // The product is matched case-insensitively against the favorite's product id
                    // after getUnstrippedLegacyId; with no match an empty FavoriteProduct is
                    // attached instead.
                    var fProduct: FavoriteProduct? = productsDict?.values?.firstOrNull {
                        it.productId.equals(
                            with(KotlinExtensions) { folder.mRecentFavorite.productId.getUnstrippedLegacyId() },
                            true
                        )
                    }

                    if (fProduct == null) {
                        fProduct = FavoriteProduct()
                    }
                    favorite.product = fProduct

                }

                // The adapter receives the whole products object with the enriched folders
                // attached, not the response data passed as an argument.
                products.folders = myFolders
                updateAdapter(apiResponse.data)
                // On success the guard is cleared here, after the products step. A failed folders
                // response clears it in the folders observer and hides loading, so later calls
                // still run.
                isFetchingData = false
                dataRequestAdapter?.hideLoading()
            }

    }

    /**
     * Reports search results only; this runs before the adapter is updated, so numberOfRecs is
     * still the count shown before this page. For example, 5 folders on the first page report 5,
     * and 5 more after 20 shown rows report 25.
     */
    private fun setTrackingSearchComplete(folders: Int) {
        if (!isFetching) {
            val numberOfRecs = if (latestCursor == "0") {
                0
            } else {
                dataRequestAdapter?.numberOfRecs() ?: 0
            }

            trackingSearchComplete(
                latestQuery,
                folders + numberOfRecs
            )
        }
    }

    private fun fetchProducts(productIds: List<String>) {
        addProductsSelectorViewModel.fetchProducts(
            productIds,
            lifeCycleScope
        )
    }

    /**
     * Rows are replaced only on a first page, meaning a fetch with a null cursor or a search at
     * "0"; a fetch with cursor "abc" or a search at "20" appends. The returned flag tells the
     * caller which of these happened.
     */
    override fun updateAdapter(response: ApiResponsePublisherProductList?): Boolean {
        val replace = (isFetching && latestCursor == null) || (!isFetching && latestCursor == "0")
        dataRequestAdapter?.update(products, replace)
        return replace
    }

    /**
     * Reports more pages whenever the last response's meta had a non-empty nextUrl; idx is not
     * used.
     */
    override fun isThereMoreData(idx: Int): Boolean {
        val nextUrl = thisMeta.nextUrl
        return nextUrl != null && nextUrl.isNotEmpty()
    }

    override fun removeRecentlySearched() {
    }

    override fun setRecentlySearched(query: String) {
    }

}
