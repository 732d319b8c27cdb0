/*
 * Lays out the folder list as one flat RecyclerView sequence computed from folders, products,
 * favorites and a few flags, with no stored row list. Position helpers derive each section's start
 * from the current counts, and getItemCount, getItemViewType, the binders, folderId and favoriteId
 * all go through them, so they stay in step whenever the lists change. Data arrives through update
 * (folder pages), updateFavorites (search matches) and the recent-search methods, each refreshing
 * the rows. The dataRequest from setDelegates supplies the query, See more paging and
 * recent-search lookups; until setDelegates runs, isSearching and hasSeeMore are false.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FoldersData
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequestAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates.FavoriteToFoldersDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates.ModeChangeDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates.ShowProductsDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.IRecentlySearchedAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.RecentlySearchedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.AddProductsSelectorAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.ProductViewHolder
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedFoldersAndFavorites
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities.setFullSpan
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import common.extensions.KotlinExtensions as CommonKotlinExtensions
import common.extensions.KotlinExtensions.unstrippedLegacyId

/**
 * True when any of the favorite's folderIds matches folder.id, with both sides passed through
 * unstrippedLegacyId and compared with eq; an empty folderIds gives false.
 */
private fun Favorite.folderMembershipMatches(folder: Folder): Boolean = folderIds.any {
    with(KotlinExtensions) {
        with(CommonKotlinExtensions) {
            it.unstrippedLegacyId.eq(folder.id.unstrippedLegacyId)
        }
    }
}

/**
 * The creator's folder list of the add-products flow. Without a search it shows the "All" folder
 * (every favorite) and the folders; with a search it shows the matching folders (with a "See more"
 * row while more folders match), then a header and the matching favorite products. In
 * [AddProductsFoldersFragment.PresentationMode.FAV_TO_FOLDER] it lists the folders to save
 * [favorite] into. While the search field is cleared it lists the recent searches instead.
 */
class AddProductsFoldersAdapter(
    private val presentationMode: () -> AddProductsFoldersFragment.PresentationMode,
    private val favorite: () -> Favorite,
    private val favoriteIsAProduct: Boolean,
    private val favoriteToFoldersDelegate: FavoriteToFoldersDelegate,
    private val showProductsDelegate: ShowProductsDelegate,
    private val modeChangeDelegate: ModeChangeDelegate,
    private val dialogDismissedDelegate: DialogDismissedDelegate,
    private val loadingDelegate: LoadingDelegate,
    private val context: Context,
    private val searchView: BaseSearchComposableXmlView?,
    private val trackingPage: String,
    private val stopLoadingDelegate: StopLoadingDelegate,
    private val lifeCycleDelegate: LifeCycleDelegate
) : AbstractRecyclerViewAdapter<AbstractViewHolder<*>>(),
    IDataRequestAdapter<ApiResponsePublisherProductList>,
    IRecentlySearchedAdapter {

    /**
     * HEADER_VIEW_TYPE and RECENT_SEARCH_VIEW_TYPE share one holder class, and
     * bindHeaderOrRecentSearch tells them apart by recentSearches and position.
     */
    companion object {
        const val FOLDER_VIEW_TYPE = 1
        const val FAV_TO_FOLDER_VIEW_TYPE = 2
        const val SEE_MORE_VIEW_TYPE = 3
        const val HEADER_VIEW_TYPE = 4
        const val PRODUCT_VIEW_TYPE = 5
        const val NOTHING_VIEW_TYPE = 6
        const val RECENT_SEARCH_VIEW_TYPE = 7

        /** favoriteCount of the synthetic folder that stands for all saved products. */
        const val ALL_FOLDER_COUNT = -999
    }

    enum class Mode {
        VIEW,
        EDIT
    }

    /**
     * While null, See more taps do nothing, and tapping a recent search does not run a search
     * unless a search view is present.
     */
    private var dataRequest: IDataRequest<*, *>? = null
    private var recentlySearchedDelegate: RecentlySearchedDelegate? = null

    /** Selected rows keyed by adapter position; cleared on every mode change. */
    private val selected = SparseBooleanArray()

    /**
     * Holds stored folder rows only; the synthetic All folder is built on demand by allFolder.
     */
    val folders = mutableListOf<Folder>()
    val products = mutableListOf<IPublisherProduct>()
    /**
     * Kept beside products so favoriteMatching can find each product's favorite; its first entry
     * also becomes the All folder's recent favorite.
     */
    val favorites = mutableListOf<Favorite>()
    private val recentlySearched = mutableListOf<String>()

    /** True while the recent searches are listed instead of folders and products. */
    var recentSearches = false
        private set

    var mode = Mode.VIEW
        set(value) {
            // The selection is keyed by position, so it is dropped on every mode change;
            // modeChangeDelegate is told after the rows are refreshed.
            field = value
            selected.clear()
            notifyDataSetChanged()
            modeChangeDelegate.newMode()
        }

    private val isSearching: Boolean
        get() = dataRequest?.latestQuery?.isNotEmpty() == true

    private val isFavToFolder: Boolean
        get() = presentationMode() == AddProductsFoldersFragment.PresentationMode.FAV_TO_FOLDER

    /** The "All" folder leads the plain (not searched) folder list, except when saving to a folder. */
    val hasAllFolder: Boolean
        get() = !isFavToFolder && !isSearching

    /**
     * Built anew on each read, with ALL_FOLDER_COUNT marking it; bindFolder sets its recent
     * favorite each time.
     */
    private val allFolder: Folder
        get() = Folder(
            favoriteCount = ALL_FOLDER_COUNT,
            name = context.getString(R.string.all_my_favorites)
        )

    /**
     * See more needs a search with at least one folder shown and the request reporting more data
     * for index 0, the index numberOfRecs maps to folders.
     */
    private val hasSeeMore: Boolean
        get() = !isFavToFolder && isSearching && folders.isNotEmpty() && dataRequest?.isThereMoreData(0) == true

    private val hasProductSection: Boolean
        get() = !isFavToFolder && products.isNotEmpty()

    /**
     * When this applies, the All folder row still comes first if present, so an empty plain list
     * shows the All row and then the nothing row.
     */
    private val hasNothingRow: Boolean
        get() = !isLoading && folders.isEmpty() && products.isEmpty()

    fun setDelegates(dataRequest: IDataRequest<*, *>, recentlySearchedDelegate: RecentlySearchedDelegate?) {
        this.dataRequest = dataRequest
        this.recentlySearchedDelegate = recentlySearchedDelegate
    }

    fun isSelected(): SparseBooleanArray = selected

    fun positionOfFirstNonAllFolder(): Int = if (hasAllFolder) 1 else 0

    fun positionOfSeeMoreButton(): Int =
        if (hasSeeMore) positionOfFirstNonAllFolder() + folders.size else RecyclerView.NO_POSITION

    /**
     * Example: not searching, with 3 folders, puts All at row 0, folders at rows 1–3, the header
     * at 4 and products from 5. Searching with 2 folders and more to load puts folders at 0–1, See
     * more at 2, the header at 3 and products from 4.
     */
    fun positionOfProductHeader(): Int =
        positionOfFirstNonAllFolder() + folders.size + (if (hasSeeMore) 1 else 0)

    private fun positionOfFirstProduct(): Int = positionOfProductHeader() + 1

    /**
     * Covers the All folder row and every stored folder; this is false for every row while recent
     * searches are listed.
     */
    fun isFolder(position: Int): Boolean {
        if (recentSearches) return false
        return position in 0 until positionOfFirstNonAllFolder() + folders.size
    }

    /**
     * Returns null for the All folder row (index -1) and for any row past the folders.
     */
    private fun folderAt(position: Int): Folder? {
        val index = position - positionOfFirstNonAllFolder()
        return folders.getOrNull(index)
    }

    /**
     * Null when the product section is hidden, as it is in FAV_TO_FOLDER, or when the position
     * falls outside the products.
     */
    private fun productAt(position: Int): IPublisherProduct? =
        if (hasProductSection) products.getOrNull(position - positionOfFirstProduct()) else null

    /** Id of the folder at [position], or "" when that row is not a (deletable) folder. */
    fun folderId(position: Int): String =
        if (!recentSearches && position >= positionOfFirstNonAllFolder()) folderAt(position)?.id ?: "" else ""

    /** Id of the favorite shown at [position], or "" when that row is not a product. */
    fun favoriteId(position: Int): String {
        if (recentSearches) return ""
        val product = productAt(position) ?: return ""
        return favoriteMatching(product)?.id ?: ""
    }

    /**
     * Adds up the sections in display order. For example, 3 recent queries give 4 rows (header
     * plus queries), and All, 3 folders and 2 products give 1 + 3 + 1 + 2 = 7, with the loading
     * row added last.
     */
    override fun getItemCount(): Int {
        if (recentSearches) return 1 + recentlySearched.size
        var count = positionOfFirstNonAllFolder() + folders.size
        if (hasSeeMore) count++
        if (hasProductSection) count += 1 + products.size
        if (hasNothingRow) count++
        if (isLoading) count++
        return count
    }

    override fun getItemViewType(position: Int): Int {
        if (recentSearches) {
            return if (position == 0) HEADER_VIEW_TYPE else RECENT_SEARCH_VIEW_TYPE
        }
        // The loading row is always the last position, so it is tested before the section ranges.
        if (isLoading && position == itemCount - 1) return LOADING_VIEW_TYPE
        // In FAV_TO_FOLDER, folder rows use the save-to-folder holder; any row left after the
        // folders, See more, header and products is the nothing row.
        if (isFolder(position)) return if (isFavToFolder) FAV_TO_FOLDER_VIEW_TYPE else FOLDER_VIEW_TYPE
        if (position == positionOfSeeMoreButton()) return SEE_MORE_VIEW_TYPE
        if (hasProductSection) {
            if (position == positionOfProductHeader()) return HEADER_VIEW_TYPE
            if (productAt(position) != null) return PRODUCT_VIEW_TYPE
        }
        return NOTHING_VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        val creator: ViewHolderCreator<*> = when (viewType) {
            LOADING_VIEW_TYPE -> createLoadingViewHolderCreator()
            FOLDER_VIEW_TYPE -> FoldersViewHolder.Creator()
            FAV_TO_FOLDER_VIEW_TYPE -> FavToFolderViewHolder.Creator()
            SEE_MORE_VIEW_TYPE -> SeeMoreHeaderViewHolder.Creator()
            HEADER_VIEW_TYPE, RECENT_SEARCH_VIEW_TYPE -> IconTextChevronConfigurableViewHolder.Creator()
            PRODUCT_VIEW_TYPE -> ProductViewHolder.Creator()
            else -> NothingViewHolder.Creator()
        }
        return creator.create(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // Each holder class has one bind path; the else branch binds the base loading holder only
        // when this position really is the loading row.
        when (holder) {
            is FoldersViewHolder -> bindFolder(holder, position)
            is FavToFolderViewHolder -> folderAt(position)?.let { folder ->
                holder.bind(
                    FavToFolderViewHolder.Item(
                        folder = folder,
                        isAlreadyInFolder = favorite().folderMembershipMatches(folder),
                        runWhenClicked = {
                            favoriteToFoldersDelegate.saveFavoriteToFolders(favorite(), folder, favoriteIsAProduct)
                        }
                    ),
                    context
                )
            }
            is SeeMoreHeaderViewHolder -> {
                // The See more row spans all columns, and tapping it asks the data request for the
                // next page of index 0, the folders.
                holder.setFullSpan()
                holder.bind(
                    SeeMoreHeaderViewHolder.Item(context.getString(R.string.see_more)) { dataRequest?.next(0) },
                    context
                )
            }
            is IconTextChevronConfigurableViewHolder -> bindHeaderOrRecentSearch(holder, position)
            is ProductViewHolder -> bindProduct(holder, position)
            is NothingViewHolder -> holder.setFullSpan()
            else -> if (getItemViewType(position) == LOADING_VIEW_TYPE) bindLoadingViewHolder(holder)
        }
    }

    private fun bindFolder(holder: FoldersViewHolder, position: Int) {
        // Row 0 is the All folder only when hasAllFolder holds; its recent favorite is the first
        // favorite, or an empty Favorite. Any other row without a folder is left unbound. Tapping
        // hides the keyboard and shows the folder's products, and selection toggles selected at
        // the position the holder passes.
        val isAll = hasAllFolder && position == 0
        val folder = if (isAll) allFolder.apply { mRecentFavorite = favorites.firstOrNull() ?: Favorite() } else folderAt(position) ?: return
        holder.bind(
            FoldersViewHolder.Item(
                mode = mode,
                folder = folder,
                isAllFolder = isAll,
                presentationMode = presentationMode(),
                runWhenClicked = {
                    UIUtilities.hideSoftInputForView(context)
                    showProductsDelegate.showProducts(folder, isAll) { }
                },
                runWhenSelected = { pos -> selected.put(pos, !selected[pos]) },
                isSelected = { pos -> selected[pos] }
            ),
            context
        )
    }

    private fun bindHeaderOrRecentSearch(holder: IconTextChevronConfigurableViewHolder, position: Int) {
        holder.setFullSpan()
        // Outside recent searches this holder type is only the product header; inside, row 0 is
        // the Recent searches title and later rows are queries at index position - 1.
        if (!recentSearches) {
            holder.bind(
                IconTextChevronConfigurableViewHolder.Item(
                    icon = null,
                    iconVisibility = View.GONE,
                    title = context.getString(R.string.favorite_products_pill_heading)
                ),
                context
            )
            return
        }
        if (position == 0) {
            holder.bind(
                IconTextChevronConfigurableViewHolder.Item(
                    icon = null,
                    iconVisibility = View.GONE,
                    title = context.getString(R.string.recent_searches)
                ),
                context
            )
            return
        }
        // Removal looks the query up again because earlier removals may have shifted its row; a
        // query no longer present gives position 0, which removeRecentlySearched(position)
        // ignores. Tapping a query leaves recent mode and searches through the search view's state
        // when there is one, otherwise through the data request as a new fetch.
        val query = recentlySearched.getOrNull(position - 1) ?: return
        holder.bind(
            IconTextChevronConfigurableViewHolder.Item(
                icon = R.drawable.ic_baseline_history_24,
                iconVisibility = View.VISIBLE,
                isRemoveItemVisible = true,
                title = query,
                runOnRemoveItemClicked = {
                    val pos = recentlySearched.indexOf(query) + 1
                    val delegate = recentlySearchedDelegate
                    if (delegate != null) delegate.removeRecentlySearched(query, pos, this)
                    else removeRecentlySearched(pos)
                },
                runOnClicked = {
                    recentSearches = false
                    notifyDataSetChanged()
                    val state = searchView?.xmlViewState
                    if (state != null) state.searchFor(query) else dataRequest?.search(query = query, isNewFetch = true)
                }
            ),
            context
        )
    }

    /**
     * Maps this adapter's Mode to the selector adapter's Mode and passes the product's favorite,
     * or an empty Favorite when none matches; taps do nothing, and selection uses the same
     * selected array as folders.
     */
    private fun bindProduct(holder: ProductViewHolder, position: Int) {
        val product = productAt(position) ?: return
        holder.setDelegates(lifeCycleDelegate)
        holder.bind(
            ProductViewHolder.Item(
                mode = if (mode == Mode.EDIT) AddProductsSelectorAdapter.Mode.EDIT else AddProductsSelectorAdapter.Mode.VIEW,
                trackingPage = trackingPage,
                favorite = favoriteMatching(product) ?: Favorite(),
                product = product,
                presentationMode = presentationMode(),
                runWhenClicked = { },
                runWhenSelected = { pos -> selected.put(pos, !selected[pos]) },
                isSelected = { pos -> selected[pos] }
            ),
            context
        )
    }

    /** The favorite of [product], matched on the unstripped legacy product id. */
    private fun favoriteMatching(product: IPublisherProduct): Favorite? {
        // Scans favorites in order and returns the first whose productId matches after
        // unstrippedLegacyId and eq, or null when none does.
        val productId = product.theProductId.unstrippedLegacyId
        return favorites.firstOrNull { productId.eq(it.productId.unstrippedLegacyId) }
    }

    /** A page of folders; the first page replaces the folders shown. */
    override fun update(list: ApiResponsePublisherProductList, clearData: Boolean) {
        stopLoading()
        // Clearing on the first page also drops the selection, because selected positions belong
        // to the old rows.
        if (clearData) {
            folders.clear()
            selected.clear()
        }
        // Incoming folders whose id is already listed are dropped, so existing [a, b] plus page
        // [b, c] gives [a, b, c]; FoldersData.putSystemFoldersFirst then reorders the merged list.
        val merged = folders + list.folders.folders.filter { new -> folders.none { it.id == new.id } }
        folders.clear()
        folders.addAll(FoldersData.putSystemFoldersFirst(merged))
        // Any folder page ends the recent-search listing and hides the spinner.
        recentSearches = false
        loadingDelegate.hideLoadingSpinner()
        notifyDataSetChanged()
    }

    /** A page of favorites (and their products) that matched a search; the first page replaces them. */
    fun updateFavorites(data: ApiResponsePublisherProductList, isFirstSetOfData: Boolean) {
        // The first page replaces; later pages add only favorites (by id) and products (by
        // theProductId) not already present, each checked by a linear scan.
        if (isFirstSetOfData) {
            products.clear()
            favorites.clear()
        }
        data.favorites.mFavorites.forEach { fav ->
            if (favorites.none { it.id == fav.id }) favorites.add(fav)
        }
        data.mProducts(IPublisherProduct::class.java).values.forEach { product ->
            if (products.none { it.theProductId == product.theProductId }) products.add(product)
        }
        recentSearches = false
        notifyDataSetChanged()
    }

    fun updateRecentlySearched(list: List<RecentlySearchedFoldersAndFavorites>) {
        // Replaces the stored queries in the order given; the rows refresh only while the recent
        // list is showing.
        recentlySearched.clear()
        recentlySearched.addAll(list.map { it.searchQuery })
        if (recentSearches) notifyDataSetChanged()
    }

    /**
     * Index 1 counts favorites; any other index, including 0, counts folders.
     */
    override fun numberOfRecs(idx: Int): Int = if (idx == 1) favorites.size else folders.size

    override fun showLoading() {
        startLoading()
    }

    /**
     * Stops this adapter's own loading row and also tells stopLoadingDelegate.
     */
    override fun hideLoading() {
        stopLoading()
        stopLoadingDelegate.stopLoading()
    }

    /** A cleared search field lists the recent searches; typing leaves EDIT mode. */
    override fun searchTextChanged(query: String) {
        // Assigning mode here also clears the selection and notifies modeChangeDelegate.
        if (mode == Mode.EDIT) mode = Mode.VIEW
        // Recent searches replace the list only for an empty query, when stored queries exist and
        // the mode is not FAV_TO_FOLDER; the rows refresh only when that choice flips.
        val showRecent = query.isEmpty() && recentlySearched.isNotEmpty() && !isFavToFolder
        if (showRecent != recentSearches) {
            recentSearches = showRecent
            notifyDataSetChanged()
        }
    }

    override fun isRecentlySearched(query: String): Boolean = recentlySearched.contains(query)

    override fun addRecentlySearched(query: String) {
        // Moves the query to the front without duplicating it, so [x, y, z] plus y gives [y, x,
        // z].
        recentlySearched.remove(query)
        recentlySearched.add(0, query)
        if (recentSearches) notifyDataSetChanged()
    }

    override fun removeRecentlySearched(query: String) {
        if (recentlySearched.remove(query) && recentSearches) notifyDataSetChanged()
    }

    /** [position] is the adapter position of the recent-search row (the header is row 0). */
    override fun removeRecentlySearched(position: Int) {
        // Turns the adapter position back into a list index, ignoring out-of-range positions
        // including the header row 0. Removing the last query leaves recent mode, so the folder
        // list shows again.
        val index = position - 1
        if (index in recentlySearched.indices) {
            recentlySearched.removeAt(index)
            if (recentSearches) {
                if (recentlySearched.isEmpty()) recentSearches = false
                notifyDataSetChanged()
            }
        }
    }
}
