/*
 * Runs the publisher's folder screen in three modes: picking folders while posting, editing and
 * deleting folders and favorites, and saving one favorite into a folder. The presentation mode
 * read from the arguments picks the layout binding, the toolbar menu and the list's layout
 * manager, so the arguments must be handled before the view is inflated. Data arrives through the
 * IDataRequest handed to setDelegates; its results and the view model's LiveData feed the adapter
 * and the menu colors. Tapping a folder adds a selector fragment on top, held by a weak reference.
 * Whether that reference is set decides if select and delete act on this screen's folders or on
 * the selector's products.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder
import common.extensions.KotlinExtensions.getUnstrippedLegacyId
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.startTransaction
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.search.viewmodels.ProductSearchVM
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.databinding.PubFragmentAddProductsFoldersLayoutBinding
import com.cyrorio.liketoknowit.databinding.PubFragmentFoldersAndFavoritesLayoutBinding
import com.cyrorio.liketoknowit.discover.delegates.StopLoadingDelegate
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.menutab.host.GroupItemDecoration
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FavoritesDataRequestImpl
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FolderDataRequestImpl
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates.FavoriteToFoldersDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates.ModeChangeDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates.ShowProductsDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.ProductDrawerBottomSheet
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.delegates.SetProductDrawerDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.RecentlySearchedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.SearchProxyDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.AddProductsSelectorAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.AddProductsSelectorFragment
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.ProductSelectorItemDecoration
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.SelectorDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.delegates.LocalToolbarDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.productadded.PopupDialogWithCheckmarkAndText
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.AddProductsSelectorViewModel
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFolders
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.linkninja.delegates.LinkNinjaProductViewBottomSheetDelegate
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DoneDelegate
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable
import common.extensions.KotlinExtensions.nullIfBlank
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * True when any of the favorite's folder ids matches the folder's id once both are in unstripped
 * legacy form, so a stripped id and an unstripped id for the same folder still match; an empty
 * folderIds list gives false.
 */
private fun Favorite.containsFolder(folder: Folder): Boolean {
    return folderIds.any {
        it.getUnstrippedLegacyId().eq(
            folder.id.getUnstrippedLegacyId()
        )
    }
}

/**
 * Implements several delegate interfaces and passes itself to the adapter, sort sheet, selector
 * fragment and product drawer as those delegates, so their callbacks all land here.
 */
class AddProductsFoldersFragment:
        AbstractListFragment<AddProductsFoldersAdapter>() ,
        SearchProxyDelegate,
        LoadingDelegate,
        DialogDismissedDelegate,
        SetProductDrawerDelegate,
        ShowProductsDelegate,
        ModeChangeDelegate,
        LocalToolbarDelegate,
        DoneDelegate,
        FavoriteToFoldersDelegate,
        StopLoadingDelegate
{

    companion object {
        const val ARG_PRESENTATION_MODE = "PRESENTATION_MODE"
        const val ARG_FAVORITE_IS_A_PRODUCT = "ARG_FAVORITE_IS_A_PRODUCT"
        const val ARG_FAVORITE = "ARG_FAVORITE"
        const val TRACKING_PAGE = "my-favorites-folders"
        const val TRACKING_NAME = "/page/publish/add-products/favorites-folders"
        const val IS_NINJA = "IS_NINJA"
        /**
         * Builds the non-ninja screen; every option goes into the arguments Bundle and is read
         * back once by handleArguments.
         */
        internal fun newInstance(
            presentationMode: PresentationMode = PresentationMode.POSTING_LTK,
            favorite: Favorite = Favorite(), favoriteIsAProduct: Boolean = false
        ): AddProductsFoldersFragment {
            val result = AddProductsFoldersFragment()
            val args = Bundle()
            args.putSerializable(ARG_PRESENTATION_MODE, presentationMode)
            args.putSerializable(ARG_FAVORITE, favorite)
            args.putBoolean(ARG_FAVORITE_IS_A_PRODUCT, favoriteIsAProduct)

            result.arguments = args
            return result
        }

        /**
         * Ninja variant: IS_NINJA is stored instead of ARG_FAVORITE_IS_A_PRODUCT, and the bottom
         * sheet delegate is set on the instance field rather than in the Bundle, so only this
         * instance carries it.
         */
        internal fun newInstance(
            presentationMode: PresentationMode = PresentationMode.POSTING_LTK,
            favorite: Favorite = Favorite(),
            isNinja: Boolean = true,
            linkNinjaProductViewBottomSheetDelegate: LinkNinjaProductViewBottomSheetDelegate
        ): AddProductsFoldersFragment {
            val result = AddProductsFoldersFragment()
            result.linkNinjaProductViewBottomSheetDelegate = linkNinjaProductViewBottomSheetDelegate
            val args = Bundle()
            args.putSerializable(ARG_PRESENTATION_MODE, presentationMode)
            args.putSerializable(ARG_FAVORITE, favorite)
            args.putBoolean(IS_NINJA, isNinja)

            result.arguments = args
            return result
        }
    }
    // Stays null unless the ninja factory set it; every use goes through a safe call.
    var linkNinjaProductViewBottomSheetDelegate : LinkNinjaProductViewBottomSheetDelegate? = null

    enum class PresentationMode {
        POSTING_LTK,
        EDIT_FOLDERS,
        FAV_TO_FOLDER
    }

    override var layoutResourceId: Int =
        R.layout.pub_fragment_add_products_folders_layout

    // Releases the drawer built in onViewCreated or setProductDrawer.
    override fun onDetach() {
        super.onDetach()
        productDrawerBottomSheet.cleanUp()
    }

    private var scrollListener: ListenerWithSlopDetection<AddProductsFoldersAdapter>? = null
    private val appDatabase: AppDatabase by inject()
    private var recentlySearchedDelegate: RecentlySearchedDelegate? = null
    // Assigned in setDelegates; setObservers, fetchData, requestDataRefresh, the sort sheet and
    // the scroll listener's paging all read it, so none of them may run before setDelegates.
    internal lateinit var dataRequestDelegate: IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherFolders>

    override val trackingName = TRACKING_NAME

    // Holds the selector fragment opened by showProducts and is cleared by done(); while it is
    // empty, select and delete work on this screen's folders and favorites.
    var addProductsSelectorFragment: WeakReference<AddProductsSelectorFragment?> = WeakReference(null)
    private var favoriteIsAProduct = false
    private var presentationMode: PresentationMode = PresentationMode.POSTING_LTK
    private var isNinja = false

    private var favorite: Favorite = Favorite()

    // Guards handleArguments so the arguments are read only on the first of its calls from
    // onCreateView and onViewCreated.
    private var argumentsHaveBeenHandled = false

    private val toastFactory: ToastFactory by inject()
    // Set from the folders result and the favorites result; either one being true enables Select
    // in the non-posting menu.
    private var hasFolders = false
    private var hasFavorites = false
    private val draftDataViewModel: DraftDataViewModel by inject()
    // Created by this fragment instead of being injected, so it is owned by this fragment instance
    // and not shared.
    private val addProductsSelectorViewModel: AddProductsSelectorViewModel = AddProductsSelectorViewModel()
    private var selectedFolder: Folder? = null
    // Counts the remove requests still pending (0 to 2), set in removeFoldersAndFavorites;
    // reSearch reloads the list only once the count falls to zero or below.
    private var removingCtr = 0
    private lateinit var productDrawerBottomSheet: ProductDrawerBottomSheet

    // Set before a deliberate exit in ninja mode so that onPause does not also run handleBack and
    // pop the back stack.
    private var needToClose = false

    // True whenever no selector fragment is held, including after garbage collection has cleared
    // the weak reference.
    private val isFolderDeleteMode get() = addProductsSelectorFragment.get() == null
    private val selectorFragmentAdapter get() = addProductsSelectorFragment.get()?.adapter


    private fun handleArguments() {
        if (!argumentsHaveBeenHandled) {
            argumentsHaveBeenHandled = true
            val args = arguments
            // Missing arguments fall back to an empty Favorite, false flags and POSTING_LTK.
            favorite = args?.getSerializable(ARG_FAVORITE) as? Favorite ?: Favorite()
            favoriteIsAProduct = args?.getBoolean(ARG_FAVORITE_IS_A_PRODUCT, false) ?: false
            isNinja = args?.getBoolean(IS_NINJA, false) ?: false
            presentationMode = args?.getSerializable(ARG_PRESENTATION_MODE) as? PresentationMode
                ?: PresentationMode.POSTING_LTK
            if (presentationMode == PresentationMode.FAV_TO_FOLDER) {
                // Reading adapter here creates the lazy adapter. That is why favoriteIsAProduct is
                // assigned on the line above: the adapter copies that value once, at creation.
                adapter.mode = AddProductsFoldersAdapter.Mode.EDIT
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewTracking.setCurrentView(trackingName)
        Eventing.logTrackingEvent(trackingName)
    }

    fun setDelegates(
        foldersDataRequestDelegate: IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherFolders>,
        recentlySearchedDelegate: RecentlySearchedDelegate?,
    ) {
        this.recentlySearchedDelegate = recentlySearchedDelegate
        // The request delegate pushes its results straight into this fragment's adapter, both for
        // data and for recent searches.
        dataRequestDelegate = foldersDataRequestDelegate.apply {
            dataRequestAdapter = adapter
            recentlySearchedAdapter = adapter
        }
        adapter.setDelegates(dataRequestDelegate, this.recentlySearchedDelegate)
        // The order matters: the sort sheet and the search view take dataRequestDelegate, which
        // was assigned just above. The observers are also registered before the first fetch
        // starts.
        initializeSortByBottomSheet()
        setSearchViewDelegates()
        setObservers()
        setListeners()
        refreshFavoriteFolderMembershipIfNeeded()

        fetchData()
    }

    /**
     * In [PresentationMode.FAV_TO_FOLDER] mode, reloads the [Favorite] from the API so its folder
     * membership (folder_ids) matches the backend.
     */
    private fun refreshFavoriteFolderMembershipIfNeeded() {
        if (presentationMode != PresentationMode.FAV_TO_FOLDER) return
        // Nothing is fetched when both the favorite id and the product id are blank; when both
        // exist, the favorite id is used.
        val favoriteId = favorite.id.nullIfBlank()
        val productId = favorite.productId.nullIfBlank()
        val getUnstripped = favorite.productId.getUnstrippedLegacyId()
        if (favoriteId == null && productId == null) return

        // One-shot observer: it unregisters itself on the first emission, whether or not that
        // emission succeeded.
        val observer = object : Observer<ApiResponse<ApiResponsePublisherFavoritesList>> {
            override fun onChanged(apiResponse: ApiResponse<ApiResponsePublisherFavoritesList>) {
                addProductsSelectorViewModel.result.removeObserver(this)
                if (!apiResponse.isSuccessful) return
                // Matches by favorite id when one is known, otherwise by product id in unstripped
                // legacy form; when nothing matches, the favorite is left unchanged.
                val fresh = apiResponse.data?.mFavorites?.firstOrNull { fav ->
                    if (favoriteId != null) fav.id.eq(favoriteId)
                    else fav.productId.getUnstrippedLegacyId().eq(getUnstripped)
                } ?: return
                // folderIds is always replaced, but id and productId are only overwritten with
                // non-blank values, so a partial response cannot blank them.
                favorite.folderIds = fresh.folderIds
                if (fresh.id.isNotBlank()) favorite.id = fresh.id
                if (fresh.productId.isNotBlank()) favorite.productId = fresh.productId
                // Rebinds every row so that rows reading the favorite through the adapter's
                // favorite lambda see the new folderIds.
                adapter.notifyDataSetChanged()
            }
        }
        addProductsSelectorViewModel.result.observe(viewOrLifeCycleOwner, observer)

        if (favoriteId != null) {
            addProductsSelectorViewModel.fetchFavorites(
                favoriteIds = listOf(favoriteId),
                lifeCycleScope = viewOrLifeCycleOwner.lifecycleScope
            )
        } else {
            // checkNotNull cannot throw here, because the early return above only lets this branch
            // run when productId is non-null.
            addProductsSelectorViewModel.fetchFavorites(
                listOf(checkNotNull(productId)),
                lifeCycleScope = viewOrLifeCycleOwner.lifecycleScope
            )
        }
    }

    // presentationMode and favorite are passed as lambdas, so the adapter always sees their
    // current values. favoriteIsAProduct and searchView are taken as they are when the adapter is
    // first used.
    override val adapter: AddProductsFoldersAdapter by lazy {
        AddProductsFoldersAdapter(
            { presentationMode },
            { favorite },
            favoriteIsAProduct,
            this,
            this,
            this,
            this,
            this,
            requireActivity(),
            searchView,
            TRACKING_PAGE,
            this,
            this
        )
    }

    // Only one of mainBinding and secondaryBinding is non-null, depending on which layout
    // onCreateView inflated; both are null before the binding exists.
    private val mainBinding
        get()=  if (bindingIsInitialized) binding as? PubFragmentAddProductsFoldersLayoutBinding else null

    private val secondaryBinding
        get()=  if (bindingIsInitialized) binding as? PubFragmentFoldersAndFavoritesLayoutBinding else null

    private val isFoldersLayout
        get() = presentationMode == PresentationMode.POSTING_LTK

    // These views come from the main layout only in POSTING_LTK; EDIT_FOLDERS and FAV_TO_FOLDER
    // read them from the secondary layout.
    private val recycler get() = if (isFoldersLayout) mainBinding?.recyclerView else secondaryBinding?.recyclerView
    val pullToRefresh get() = if (isFoldersLayout) mainBinding?.pullToRefreshLayout else secondaryBinding?.pullToRefreshLayout
    private val searchView get() = if (isFoldersLayout) mainBinding?.searchViewInclude?.searchView else secondaryBinding?.searchViewInclude?.searchView
    private val filterOrSort get() = if (isFoldersLayout) mainBinding?.searchViewInclude?.filterOrSort else secondaryBinding?.searchViewInclude?.filterOrSort
    private val bottomSheet get() = if (isFoldersLayout) mainBinding?.bottomSheetLayout?.bottomSheet else secondaryBinding?.bottomSheetLayout?.bottomSheet

    // Looked up by id on each access, so it always follows the current binding.
    override val localToolbar
        get() = binding.root.findViewById<Toolbar>(R.id.toolbar_include)

    override val localSearchView
        get() = searchView

    override val localActionView get() = filterOrSort

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Arguments must be read before inflating, since isFoldersLayout depends on
        // presentationMode.
        handleArguments()
        binding = if (isFoldersLayout)
            PubFragmentAddProductsFoldersLayoutBinding.inflate(inflater, container, false)
        else
            PubFragmentFoldersAndFavoritesLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "AddProductsFoldersScreen")
        FS.unmask(view)
        // Does nothing when onCreateView has already run it, because of the
        // argumentsHaveBeenHandled guard.
        handleArguments()
        setRecyclerView(view)
        setSortByView(view)
        setSearchView(view)
        // Comes after setRecyclerView, because the scroll listener is only created once the
        // recycler has a layout manager.
        addOnScrollListener()
        initToolbar()
        // Creates the drawer without a selector delegate; setProductDrawer supplies one later, or
        // builds the drawer then if it was not built here.
        setProductDrawerBottomSheet(null)
    }

    //region Misc.
    private fun setProductDrawerBottomSheet(productSelectorDelegate: SelectorDelegate?) {
        // When the layout has no bottom sheet nothing is assigned and the lateinit stays
        // uninitialized, which setProductDrawer checks for.
        bottomSheet?.let { bottomSheetLayout ->
            productDrawerBottomSheet = ProductDrawerBottomSheet(
                requireContext(),
                TRACKING_PAGE,
                productSelectorDelegate,
                this,
                bottomSheetLayout
            )
        }
    }
    //endregion

    //region RecyclerView Setup
    private fun setRecyclerView(view: View) {
        // The inherited fields receive the same views, so the base class's refresh and scrolling
        // logic work on this layout.
        recyclerView = recycler
        pullRefreshLayout = pullToRefresh
        recycler?.adapter = adapter
        setupRecyclerView(recycler)
        if (presentationMode == PresentationMode.EDIT_FOLDERS) {
            // EDIT_FOLDERS shows a two-column staggered grid. The decoration's position predicates
            // run on demand and read the adapter's current folders and products on each call.
            recycler?.layoutManager = NpaStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            recycler?.addItemDecoration(
                ProductSelectorItemDecoration(
                    requireContext(),
                    resources.getDimension(R.dimen.coral_blue_bar_height),
                    { adapter.itemCount },
                    { position ->
                        adapter.isFolder(position)
                                || (adapter.hasAllFolder && position == adapter.positionOfFirstNonAllFolder() - 1)
                                || (position == adapter.positionOfSeeMoreButton())
                                || (adapter.products.isEmpty() && adapter.folders.isNotEmpty() && position == adapter.positionOfProductHeader())
                    }, { position ->
                        adapter.folders.isEmpty() && adapter.products.isEmpty() && position == 0
                                || adapter.folders.isEmpty() && adapter.products.isNotEmpty() && position == 0
                    }, { position ->
                        adapter.products.isNotEmpty() && position == adapter.positionOfProductHeader() && adapter.folders.isNotEmpty()
                    },
                    100f
                    , { position ->
                        adapter.hasAllFolder
                                && position >= adapter.positionOfFirstNonAllFolder()
                                && adapter.isFolder(position)
                                && position == adapter.itemCount - 1
                                && adapter.products.isEmpty()
                    }
                ) { position ->
                    adapter.folders.isEmpty() && adapter.products.isEmpty() && position == 1
                }
            )
        } else {
            // The other modes use a single-column list, whose decoration predicate is true only
            // for the last row.
            recycler?.layoutManager = NpaLinearLayoutManager(context)
            val backgroundColor = ContextCompat.getColor(requireContext(), R.color.runway_base_white)
            recycler?.addItemDecoration(
                GroupItemDecoration(
                    requireContext(),
                    0f,
                    backgroundColor,
                    { position -> false },
                    { position -> position == adapter.itemCount - 1 },
                    50f,
                    true
                )
            )
        }
        context?.let {
            pullToRefresh?.let { pullToRefreshLayout ->
                val drawable = PullToRefreshDrawable(it, pullToRefreshLayout)
                (pullToRefresh)?.setRefreshDrawable(drawable)
            }
            // Pull-to-refresh goes through requestDataRefresh, so it is ignored while offline or
            // while a refresh is already running.
            pullToRefresh?.setOnRefreshListener {
                requestDataRefresh()
            }
        }
    }
    //endregion

    //region SearchView Setup
    private fun setSearchViewDelegates() {
        ((((searchView?.xmlViewState) as? ProductSearchVM)
            ?: run {
                // Creates a ProductSearchVM when the search view has no state or holds another
                // type, then hands it this fragment, the data request and the folders hint.
                searchView?.xmlViewState = ProductSearchVM()
                searchView?.xmlViewState
            })
                 as? ProductSearchVM)?.setDelegates(
            this,
            dataRequestDelegate,
            getString(R.string.search_folders)
        )
    }


    private fun setSearchView(view: View) {
        searchView?.let { scope ->
            scope.xmlViewState?.searchHint?.value = getString(R.string.search_folders)
        }
    }

    private fun setSortByView(view: View) {
        filterOrSort?.let { imageView ->
            imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.pub_ios_icon_sort_3x, requireContext().theme))
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener {
                synchronized(this) {
                    val interval = 2000L
                    // Clicks within 2000 ms of the last accepted click are dropped. If a click is
                    // accepted at 10,000 ms, one at 11,500 ms is ignored and one at 12,000 ms
                    // opens the sheet again.
                    if (SystemClock.elapsedRealtime() >= filterOrSortLastClick + interval) {
                        filterOrSortLastClick = SystemClock.elapsedRealtime()
                        sortByBottomSheet.show(requireActivity().supportFragmentManager, getString(R.string.sort_by_bottom_sheet_tag))
                    }
                }
            }
        }
    }


    private lateinit var sortByBottomSheet: SortByBottomSheet
    private var filterOrSortLastClick = 0L
    private fun initializeSortByBottomSheet() {
        // Created only once: later setDelegates calls keep the sheet built with the first
        // dataRequestDelegate and presentation mode.
        if (!::sortByBottomSheet.isInitialized) {
            sortByBottomSheet = SortByBottomSheet.newInstance(presentationMode, dataRequestDelegate, this)
        }
    }
    //endregion

    private fun saveProducts(
        toCreatePost: Boolean = true
    ): Int {
        EventTrackingManager.publisherFlowLogEventWithPage("/publish/add-products/save-products", TRACKING_PAGE)
        // Unsaved products are saved first; the count is read only after that call and covers both
        // lists.
        if (draftDataViewModel.draftData.unsavedProducts.isNotEmpty()) {
            draftDataViewModel.saveProducts()
        }
        val count = draftDataViewModel.draftData.products.size + draftDataViewModel.draftData.unsavedProducts.size
        // When there are no products nothing navigates, and the caller gets 0.
        if (count > 0) {
            if (toCreatePost) toCreatePost()
            else toLanding()
        }
        return count
    }

    private fun toCreatePost() {
        // Flag 0 pops back to the create-post entry and leaves that entry on the back stack.
        activity?.supportFragmentManager?.popBackStack(getString(R.string.create_post_fragment_tag), 0)
    }

    private fun toLanding() {
        try {
            val fragmentManager: FragmentManager? = activity?.supportFragmentManager
            // The same non-inclusive pop, this time back to the landing entry.
            fragmentManager?.popBackStack(getString(R.string.add_products_landing_tag), 0)
        } catch (e: IllegalStateException) {
            // the back stack can't be popped right now; nothing to do
        }
    }

    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        // The work runs in the callback given to the base class, which decides when it executes.
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            onRefreshingStateChanged(refreshing = false)
            // Losing the connection always ends on the landing screen. saveProducts navigates
            // there itself when it has products, and this line does it when the count is zero.
            if (!isConnected && saveProducts(toCreatePost = false) <= 0) {
                toLanding()
            }
        }
    }

    fun onFoldersResult(response: ApiResponse<ApiResponsePublisherFolders>?) {
        // True only for a successful response with a non-empty folders list; a null response, a
        // failure or missing data all give false.
        hasFolders = response?.run {
            if (isSuccessful) {
                data?.folders
            } else {
                null
            }
        }?.isNotEmpty() ?: false
        setMenuItemColor()
    }

    // POSTING_LTK colors Save by whether any saved or unsaved products exist. Other modes color
    // Select: an explicit isEmpty of false enables it, and otherwise it depends on hasFolders or
    // hasFavorites. Delete is always red.
    override fun setMenuItemColor(isEmpty: Boolean?) {
        if (presentationMode == PresentationMode.POSTING_LTK) {
            view?.findViewById<TextView?>(R.id.action_save)?.let { vw ->
                val size = draftDataViewModel.draftData.products.size + draftDataViewModel.draftData.unsavedProducts.size
                vw.setTextColor(
                    getColor(
                        if (size > 0) {
                            R.color.runway_text_link_default
                        } else R.color.runway_text_color_text_disabled
                    )
                )
            }
        } else {
            view?.findViewById<TextView?>(R.id.action_select)?.let { vw ->
                vw.setTextColor(
                    getColor(
                        if (
                            (isEmpty == false) ||
                            (hasFolders || hasFavorites)
                        )
                            R.color.runway_text_link_default
                        else R.color.runway_text_color_text_disabled
                    )
                )
            }
            view?.findViewById<TextView?>(R.id.action_delete)?.let { vw ->
                vw.setTextColor(getColor(R.color.runway_system_red_500))
            }
        }
    }

    private fun getColor(color: Int): Int {
        // Returns 0 instead of a color when the fragment has no context, so in that case the text
        // color is set to 0.
        var result = 0
        val context = context
        if (context != null) {
            result = ContextCompat.getColor(context, color)
        }
        return result
    }

    // Every observer here is tied to viewOrLifeCycleOwner and stops receiving when that owner
    // ends.
    private fun setObservers() {
        // 1) Let productLiveData observable set the menu item color
        draftDataViewModel.productLiveData.observe(viewOrLifeCycleOwner) {
            setMenuItemColor()
        }
        // 2) Subscribe to foldersResult
        addProductsSelectorViewModel.foldersResult.observe(viewOrLifeCycleOwner) { onFoldersResult(it) }
        // Both remove results go through reSearch, which counts them down before reloading.
        addProductsSelectorViewModel.removeFoldersResult.observe(viewOrLifeCycleOwner) { reSearch() }
        addProductsSelectorViewModel.removeFavoritesResult.observe(viewOrLifeCycleOwner) { reSearch() }
        // Each removeFoldersResult emission reaches this observer as well as the one above; this
        // one refetches and puts the adapter back into view mode.
        addProductsSelectorViewModel.removeFoldersResult.observe(viewOrLifeCycleOwner) {
            fetchData()
            adapter.mode = AddProductsFoldersAdapter.Mode.VIEW
        }
        dataRequestDelegate.secondaryResult.observe(viewOrLifeCycleOwner) { data ->
            val favoritesList = data as ApiResponsePublisherProductList
            hasFavorites = favoritesList.favorites.mFavorites.isNotEmpty()
            setMenuItemColor()
            adapter.updateFavorites(data, favoritesList.mIsFirstSetOfData)
        }


        // The DAO may return no LiveData, and in that case recent searches are never observed.
        appDatabase.recentlySearchedFoldersAndFavoritesDao.getLiveRecentlySearched()
            ?.observe(viewOrLifeCycleOwner) { recentlySearched ->
            adapter.updateRecentlySearched(recentlySearched)
                 }
    }

    private fun reSearch() {
        // With both a folder removal and a favorite removal pending, the counter starts at 2. The
        // first result brings it to 1 and nothing happens; the second brings it to 0 and the list
        // reloads. A result arriving at 0 drives it negative and still reloads.
        removingCtr--
        if (removingCtr <= 0) {
            adapter.folders.clear()
            adapter.products.clear()
            adapter.favorites.clear()
            // The adapter lists are emptied before the new search with the latest query, so the
            // reload starts from a blank list.
            dataRequestDelegate.search(query =  dataRequestDelegate.latestQuery, isNewFetch = true)
        }
    }

    private var mAddFolderLastPressed: Long = 0
    private fun setListeners() {
        // Needs the view: if setDelegates runs before the view exists, the add-folder pill gets no
        // listener.
        view?.let {
            it.findViewById<View?>(R.id.search_view_include)?.let {anyView ->
                anyView.findViewById<ViewGroup?>(R.id.pill_add_layout)?.setOnClickListener {
                    val interval = 2000L
                    // Uses a strict comparison, so a tap exactly 2000 ms after the last accepted
                    // one is still ignored; taps on the sort icon use >= instead.
                    if (SystemClock.elapsedRealtime() > mAddFolderLastPressed + interval) {
                        mAddFolderLastPressed = SystemClock.elapsedRealtime()
                        AddFolderBottomSheet.newInstance(this).show(requireActivity().supportFragmentManager, getString(R.string.add_folder_bottom_sheet_tag))
                    }
                } }
        }
    }

    fun scrollToPosition(position: Int) {
        recyclerView?.scrollToPosition(position)
    }

    override fun addOnScrollListener() {
        // Removes every scroll listener first so that repeated calls never stack duplicates.
        recyclerView?.clearOnScrollListeners()

        createNewScrollListener()
    }

    private fun createNewScrollListener() {
        context?.let {
            recyclerView?.apply {
                layoutManager?.run {
                    // Inside run, this is the layout manager and it is the context; a listener is
                    // only made when the context, the recycler and the layout manager all exist.
                    scrollListener = AddProductsFoldersScrollListener(this, it, this@AddProductsFoldersFragment, this@AddProductsFoldersFragment.adapter)
                    recyclerView?.addOnScrollListener(scrollListener!!)
                }
            }
        }
    }

    // Starting a refresh hides the keyboard; ending one also stops the adapter's own loading state
    // before the base class updates.
    override fun onRefreshingStateChanged(refreshing: Boolean) {
        if (refreshing) {
            UIUtilities.hideSoftInputForView(requireContext())
        } else {
            adapter.stopLoading()
        }
        super.onRefreshingStateChanged(refreshing)
    }

    private var beingFetched = false
    override fun requestDataRefresh() {
        // Nothing happens while offline or while a refresh is already running.
        if (NetworkUtilities.isOnlineOrToast && !isRefreshing) {
            beingFetched = false
            super.requestDataRefresh()
            val query = localSearchView?.xmlViewState?.searchQuery
            // An empty query does a plain fetch. A null query fails this test and becomes
            // search(""), not a fetch.
            if (query?.isEmpty() == true) {
                dataRequestDelegate.fetch(isNewFetch = true)
            } else
                dataRequestDelegate.search(query =  query ?: "", isNewFetch = true)
        }
    }

    // Always a new fetch, starting over instead of paging; it runs after adds, deletes and a
    // closed add-folder sheet.
    private fun fetchData() { dataRequestDelegate.fetch(isNewFetch = true) }

    override fun initToolbar() {
        // Skips the work when the fragment is detached or has no view, since the toolbar lives in
        // the binding.
        if (isAdded && view != null) {
            localToolbar?.apply {

                setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
                // The back arrow passes status true, which cancelUpdate handles differently from a
                // false status in the non-posting modes.
                setNavigationOnClickListener { cancelUpdate(true) }
                setMenu(this)
                findViewById<TextView?>(R.id.toolbar_title_field)?.text = when (presentationMode) {
                    PresentationMode.POSTING_LTK -> getString(R.string.my_folders)
                    PresentationMode.EDIT_FOLDERS -> getString(R.string.my_folders)
                    PresentationMode.FAV_TO_FOLDER -> getString(R.string.save_to_folder)
                }
            }
        }
    }

    private fun setMenu(toolbar: Toolbar) {
        // Clearing first keeps repeated calls from stacking menu items; FAV_TO_FOLDER ends with an
        // empty menu.
        toolbar.menu?.clear()
        when (presentationMode) {
            PresentationMode.POSTING_LTK -> toolbar.inflateMenu(R.menu.pub_menu_generic_save)
            PresentationMode.EDIT_FOLDERS -> toolbar.inflateMenu(R.menu.pub_menu_generic_select)
            PresentationMode.FAV_TO_FOLDER -> {}
        }

        toolbar.setOnMenuItemClickListener(::onMenuItemClicked)
        setMenuItemColor()
    }

    // Always returns true, so every item click is reported as handled.
    private fun onMenuItemClicked(item: MenuItem): Boolean {

        val itemId = item.itemId
        when {
            itemId == R.id.action_save -> {
                saveProducts()
            }
            itemId == R.id.action_select -> {
                when {
                    // With no selector open, edit mode is only entered when there are folders or
                    // favorites to pick. With a selector open, the selector fragment switches
                    // itself into edit mode.
                    isFolderDeleteMode -> {
                        if (hasFolders || hasFavorites) {
                            adapter.mode = AddProductsFoldersAdapter.Mode.EDIT
                        }
                    }
                    else -> {
                        addProductsSelectorFragment.get()?.setEditMode()
                    }
                }
            }
            itemId == R.id.action_delete -> {
                when {
                    isFolderDeleteMode -> {
                        // Deleting with nothing selected just leaves edit mode, without asking.
                        if (adapter.isSelected().size() != 0) {
                            showAreYouSureYouWantToDelete("folders",
                                {
                                    removeFoldersAndFavorites()

                                },
                                {
                                    adapter.mode = AddProductsFoldersAdapter.Mode.VIEW

                                })

                        } else {
                            adapter.mode = AddProductsFoldersAdapter.Mode.VIEW
                        }
                    }
                    else -> {
                        selectorFragmentAdapter?.let {
                            val selected = it.isSelected
                            // With products selected, the confirm dialog decides the mode and the
                            // early return skips the reset below. With none selected, the adapter
                            // goes straight back to view mode.
                            if (selected != null && selected.size() != 0) {

                                showAreYouSureYouWantToDelete(
                                    "products",
                                    {
                                        // On completion the selector returns to view mode and this
                                        // list refetches, so folder contents reflect the removal.
                                        addProductsSelectorFragment.get()?.removeFavorites(selectedFolder) {
                                            selectorFragmentAdapter?.mode = AddProductsSelectorAdapter.Mode.VIEW
                                            fetchData()
                                        }

                                    },
                                    {
                                        selectorFragmentAdapter?.mode = AddProductsSelectorAdapter.Mode.VIEW
                                    }
                                )
                                return true
                            }
                        }
                        selectorFragmentAdapter?.mode = AddProductsSelectorAdapter.Mode.VIEW
                    }
                }
            }
        }

        return true
    }


    private fun showAreYouSureYouWantToDelete(what: String, runOnDelete: () -> Unit, runOnCancel: () -> Unit) {
        // The right button runs the delete action and the left button runs the cancel action.
        YesNoMaybeDialog(
            requireContext(),
            runOnRight = {
                runOnDelete()
            },
            runOnLeft = {
                runOnCancel()
            },
            title = getString(R.string.delete),
            rightButtonText = getString(R.string.delete),
            leftButtonText = getString(R.string.cancel),
            message = getString(R.string.are_you_sure_you_want_to_delete_q, "")
        )
    }

    private fun removeFoldersAndFavorites() {
        val foldersToDelete = mutableListOf<String>()
        val favoritesToDelete = mutableListOf<String>()
        val selected = adapter.isSelected()
        var viewType: Int
        // selected maps adapter keys to checked flags, and only keys whose flag is true are used.
        // A key with a folder id counts as a folder; otherwise a non-empty favorite id makes it a
        // favorite, and a key with neither is skipped. For example, {3:true, 5:false, 7:true},
        // with 3 a folder and 7 a favorite, gives one folder and one favorite to delete.
        repeat(selected.size()) { index ->
            viewType = selected.keyAt(index)

            if (selected.valueAt(index)) {
                val folderId = adapter.folderId(viewType)
                if (folderId.isNotEmpty()) {
                    foldersToDelete += folderId
                } else {
                    val favoriteId = adapter.favoriteId(viewType)
                    if (favoriteId.isNotEmpty()) {
                        favoritesToDelete += favoriteId
                    }
                }
            }
        }
        // removingCtr equals the number of remove calls about to be made: 0, 1 or 2. With nothing
        // to delete, no request is sent and the list is not reloaded.
        removingCtr = 0
        if (foldersToDelete.isNotEmpty()) removingCtr++
        if (favoritesToDelete.isNotEmpty()) removingCtr++
        if (foldersToDelete.isNotEmpty()) {
            addProductsSelectorViewModel.removeFolders(
                foldersToDelete,
                viewOrLifeCycleOwner.lifecycleScope
            )
        }
        if (favoritesToDelete.isNotEmpty()) {
            addProductsSelectorViewModel.removeFavorites(
                favoritesToDelete,
                viewOrLifeCycleOwner.lifecycleScope
            )
        }
        // View mode is restored at once, before any remove result arrives.
        adapter.mode = AddProductsFoldersAdapter.Mode.VIEW
    }

    //region Saving To Folder
    override fun saveFavoriteToFolders(favorite: Favorite, folder: Folder, favoriteIsAProduct: Boolean) {
        val favoriteId = favorite.id
        // The full new membership, the existing folder ids plus this folder, is what gets sent on
        // the favorite path.
        val foldersUpdate = favorite.folderIds + folder.id

        // Already in the folder: no request is made, the already-added message is shown and the
        // screen closes. needToClose is set in ninja or product mode so that onPause does not
        // close it a second time.
        if (favorite.containsFolder(folder)) {
            if (isNinja || favoriteIsAProduct) {
                needToClose = true
            }
            finishSaveToFolderFlow(getString(R.string.pub_already_added))
        } else if (isNinja || favoriteIsAProduct) {
            needToClose = true
            linkNinjaProductViewBottomSheetDelegate?.addToFolder(
                folder,
            ) {
                Backstack.onAppBack()
            } ?: addToFolder(folder)
        } else if (favoriteId.nullIfBlank() != null) {
            addProductsSelectorViewModel.favoriteToFolders(
                favoriteId,
                foldersUpdate,
                viewOrLifeCycleOwner.lifecycleScope
            ).observe(viewOrLifeCycleOwner) { response ->
                if (response != null && response.isSuccessful) {
                    finishSaveToFolderFlow(getString(R.string.added))
                } else {
                    toastFactory.showMessage(getString(R.string.pub_unable_to_add_folder))
                }
            }

        } else {
            toastFactory.showMessage("Unable to add to folder")
        }
    }

    /**
     * Host dismiss is navigation-specific: popBackStackImmediate vs Backstack.onAppBack().
     * Underlying folder list refresh uses [fetchData] via FragmentManager (see [refreshUnderlyingFoldersListIfPresent]).
     */
    private fun dismissSaveToFolderHostAndRefreshUnderlying() {
        val fragMan = activity?.supportFragmentManager
        val tag = activity?.getString(R.string.add_products_folders_fragment_tag)
        when {
            // FAV_TO_FOLDER leaves through Backstack; the other modes pop the fragment back stack
            // at once when an activity exists, and with no activity nothing is popped.
            presentationMode == PresentationMode.FAV_TO_FOLDER -> Backstack.onAppBack()
            fragMan != null -> fragMan.popBackStackImmediate()
        }
        // Runs after the host is dismissed, whichever branch was taken.
        refreshUnderlyingFoldersListIfPresent(fragMan, tag)
    }

    private fun refreshUnderlyingFoldersListIfPresent(
        fragMan: FragmentManager?,
        tag: String?,
    ) {
        // Requires a manager and a non-blank tag, and only refetches when the fragment found under
        // that tag is of this class.
        if (fragMan != null && !tag.isNullOrBlank()) {
            val underlying = fragMan.findFragmentByTag(tag)
            if (underlying is AddProductsFoldersFragment) {
                underlying.fetchData()
            }
        }
    }

    /**
     * Shows the toast, leaves the save-to-folder host and refreshes the underlying folder list when present.
     * Used for a successful save and for a favorite that is already in the folder.
     */
    private fun finishSaveToFolderFlow(message: String) {
        toastFactory.showMessage(message)
        dismissSaveToFolderHostAndRefreshUnderlying()
    }

    private fun addToFolder(folder: Folder) {
        // Uses the product id; without one, the add fails with a toast and no request is sent.
        val product = favorite.productId.nullIfBlank()

        if (product != null) {
            addProductsSelectorViewModel.productToFolders(
                product,
                listOf(folder.id),
                viewOrLifeCycleOwner.lifecycleScope
            ).observe(viewOrLifeCycleOwner) { response ->
                if (response != null && response.isSuccessful) {
                    response.data?.let {
                        // The returned favorite is turned into a Favorite by a Gson round trip: it
                        // is serialized to JSON and that JSON is parsed as Favorite.
                        val jsonObject = GsonRs.gsonRs.toJson(it.favorite)
                        favorite = GsonRs.gsonRs.fromJson<Favorite>(jsonObject, Favorite::class.java)
                    }
                    toastFactory.showMessage(getString(R.string.added))
                    // Unlike the favorite path, this one replaces the local favorite before
                    // dismissing.
                    dismissSaveToFolderHostAndRefreshUnderlying()
                } else {
                    toastFactory.showMessage(getString(R.string.pub_unable_to_add_folder))
                }
            }
        } else {
            toastFactory.showMessage(getString(R.string.pub_unable_to_add_folder))
        }
    }
    //endregion Saving To Folder

    private fun showPopup(msg: String) {
        val activity = requireActivity()
        val dialogFragment = PopupDialogWithCheckmarkAndText(msg)
        val fm = activity.supportFragmentManager
        dialogFragment.show(500, fm, msg, activity.lifecycleScope)
    }

    override fun cancelUpdate(status: Boolean) {
        EventTrackingManager.publisherFlowLogEventWithPage("/publish/add-products/cancel", TRACKING_PAGE)
        // The first branch runs for BaseActivity hosts in POSTING_LTK, or in any mode when status
        // is false. In ninja mode it goes up; otherwise POSTING_LTK goes through the back
        // dispatcher and the other modes through Backstack.
        if (activity is BaseActivity && (presentationMode == PresentationMode.POSTING_LTK || !status)) {
            if (isNinja) {
                (activity as BaseActivity).onUpPressed()
            } else
                if (presentationMode == PresentationMode.POSTING_LTK) {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                } else {
                    Backstack.onAppBack()
                }
        } else {

            // Other hosts, or a true status outside POSTING_LTK: ninja mode marks the close as
            // deliberate before handleBack so that onPause does not repeat it, and the rest go
            // back through Backstack.
            if (isNinja) {
                needToClose = true
                linkNinjaProductViewBottomSheetDelegate?.handleBack()
            } else if (status) {
                Backstack.onAppBack()
            } else {
                Backstack.onAppBack()
            }
        }

        // Whatever path was taken, the adapter ends in view mode.
        adapter.mode = AddProductsFoldersAdapter.Mode.VIEW
    }

    override fun searchFor(query: String) {
        // Leaves isNewFetch at the delegate's default, while the refresh and reSearch paths pass
        // true.
        dataRequestDelegate.search(query = query)
    }

    override fun stopLoading() {
        adapter.stopLoading()
    }

    override fun onDestroyView() {
        // Drops the listener along with the view, so it does not outlive the recycler it was
        // attached to.
        scrollListener = null
        super.onDestroyView()
    }

    override fun showLoadingSpinner() {
        showLoading()
    }

    override fun hideLoadingSpinner() {
        hideLoading()
    }

    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
        // Only a closed AddFolderBottomSheet reloads the list, so a new folder shows up; other
        // dialogs are ignored.
        when (fragment) {
            is AddFolderBottomSheet -> {
                fetchData()
            }
        }
    }


    override fun resetLocalToolbar() {
        if (isAdded && view != null) {
            initToolbar()
        }
    }

    override fun setProductDrawer(delegate: SelectorDelegate) {
        // When onViewCreated built no drawer, this tries again, now with the delegate; otherwise
        // it swaps the delegate on the existing drawer.
        if (!::productDrawerBottomSheet.isInitialized) {
            setProductDrawerBottomSheet(delegate)
        } else {
            productDrawerBottomSheet.setDelegates(delegate)
        }
    }

    override fun newMode() {
        // Only EDIT_FOLDERS swaps menus: view mode shows Select and edit mode shows Delete, then
        // the colors are refreshed.
        if (presentationMode == PresentationMode.EDIT_FOLDERS) {
            localToolbar?.apply {
                menu?.clear()

                val mode = adapter.mode

                if (mode == AddProductsFoldersAdapter.Mode.VIEW) {
                    inflateMenu(R.menu.pub_menu_generic_select)
                } else if (mode == AddProductsFoldersAdapter.Mode.EDIT) {
                    inflateMenu(R.menu.pub_menu_generic_delete)
                }
            }

            setMenuItemColor()
        }
    }

    override fun onPause() {
        super.onPause()
        // In ninja mode, a pause without a deliberate close is handled as a back action that also
        // pops this fragment.
        if (isNinja && !needToClose) {
            linkNinjaProductViewBottomSheetDelegate?.handleBack()
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun done() {
        // Clearing the reference puts select and delete back onto this screen's folders.
        addProductsSelectorFragment = WeakReference(null)
        adapter.notifyDataSetChanged()
    }

    override fun showProducts(item: Folder, isAllFolder: Boolean, returnFragment: (AddProductsSelectorFragment) -> Unit) {
        selectedFolder = item
        // The selector is added on top of this screen into selector_container and onto the back
        // stack under the selector tag. The setup from runIfOnline is handed to startTransaction,
        // and returnFragment gets the new fragment right after that call.
        val selectorFragment = AddProductsSelectorFragment.newInstance(
            TRACKING_PAGE,
            getString(R.string.add_products_folders_fragment_tag),
            presentationMode
        )
        addProductsSelectorFragment = WeakReference(selectorFragment)
        val selectorTag = getString(R.string.add_products_selector_tag)
        requireActivity().supportFragmentManager.startTransaction(
            runIfOnline = runIfOnline(selectorFragment, item, isAllFolder)
        ) {
            add(R.id.selector_container, selectorFragment, selectorTag)
            addToBackStack(selectorTag)
        }
        returnFragment(selectorFragment)
    }

    // Builds the deferred setup. Pending transactions are executed first so that the selector
    // fragment is attached before its lifecycleScope and delegates are used.
    private fun runIfOnline(
        selectorFragment: AddProductsSelectorFragment,
        item: Folder,
        isAllFolder: Boolean
    ): () -> Unit = {
        requireActivity().supportFragmentManager.executePendingTransactions()
        val request = if (isAllFolder) {
            // The all-favorites folder uses a favorites request whose callback shows the sort icon
            // again; any other folder gets a request for that folder.
            FavoritesDataRequestImpl(
                selectorFragment.lifecycleScope,
                selectorFragment,
                { showFilterOrSortIcon(true) }
            )
        } else {
            FolderDataRequestImpl(
                selectorFragment.lifecycleScope,
                selectorFragment,
                item,
            )
        }
        request.trackingPage = "all-my-favorites"
        selectorFragment.setNewSearchInfo(
            request,
            requireContext().getString(R.string.search_by_keyword),
            item.name,
            localToolbar?.findViewById<TextView>(R.id.toolbar_title_field)
        )
        selectorFragment.setDelegates(request, this, this)
        request.fetch()

        view?.rootView?.findViewById<View?>(R.id.selector_container)?.visibility = View.VISIBLE
        showFilterOrSortIcon(false)
    }

    private fun showFilterOrSortIcon(show: Boolean) {
        // Uses GONE rather than INVISIBLE, so the hidden icon takes no space.
        localActionView?.visibility = when (show) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }
}
