/*
 * Shows a two-column grid of publisher products whose data comes from an injected IDataRequest
 * delegate, and lets the user select, search, page and remove favorites. After creating the
 * fragment the host must call setDelegates, which binds the delegate to the adapter, observes its
 * result LiveData and starts the loading row. Each result goes through processFetchResult, which
 * updates the adapter and the toolbar menu, and the scroll listener pages with next().
 * setNewSearchInfo points the host's shared search view and title at this screen and saves their
 * old state. leave() puts that state back through setPrevSearchInfo before popping the back stack.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.selector

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.UiThread
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.compose.search.viewmodels.ProductSearchVM
import com.cyrorio.liketoknowit.databinding.PubFragmentAddProductsSelectorLayoutBinding
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FoldersData
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequestAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment.PresentationMode
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.delegates.ModeChangeDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.delegates.SearchProxyDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.delegates.LocalToolbarDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.viewmodels.AddProductsSelectorViewModel
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DoneDelegate
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import common.extensions.KotlinExtensions.getStrippedLegacyId
import common.extensions.KotlinExtensions.getUnstrippedLegacyId
import timber.log.Timber

/**
 * Implements several callback interfaces so the adapter, the search view state and dialogs can
 * call back into this fragment; the adapter receives this instance for three of its constructor
 * parameters.
 */
class AddProductsSelectorFragment : LtksFragment<AddProductsSelectorAdapter>(),
    SearchProxyDelegate, LoadingDelegate,
    SelectorDelegate, DialogDismissedDelegate, ModeChangeDelegate {

    /**
     * Holds the search view state and title that setNewSearchInfo replaced; a non-null
     * previousDataRequestDelegate is what tells setPrevSearchInfo there is something to restore.
     */
    private var previousDataRequestDelegate: IDataRequest<*, *>? = null
    private var previousQueryHint: String? = null
    private var previousQuery: String? = null
    private var previousTitleView: TextView? = null
    private var previousTitle: String? = null
    /**
     * Set by setNewSearchInfo; processFetchResult checks it against
     * FoldersData.cannotDeleteContentsFolders to decide whether the toolbar menu is offered.
     */
    private var currentTitle: String? = null

    /**
     * Created directly with the fragment rather than through a provider, so it lives and dies with
     * this fragment instance.
     */
    private val mAddProductsSelectorViewModel = AddProductsSelectorViewModel()

    /**
     * Guards loadArguments so the arguments bundle is read once, even though it is called from the
     * adapter initializer, setDelegates, onAttach and onViewCreated in whatever order they happen
     * to run.
     */
    private var mArgumentsLoaded = false
    private var mTrackingPage: String = ""
    private var mBackOutToFragment: String = ""
    private var mPresentationMode = PresentationMode.POSTING_LTK
    override val trackingName: String = TRACKING_NAME

    override val layoutResourceId: Int = R.layout.pub_fragment_add_products_selector_layout

    /**
     * Reset to false in onStart, onViewCreated and requestDataRefresh, and 500 ms after each
     * result; Volatile makes a write from any thread visible to reads on other threads.
     */
    @Volatile
    private var mBeingFetched = false
    /**
     * Assigned only in setDelegates; any access before that call, for example from leave or
     * requestDataRefresh, throws UninitializedPropertyAccessException.
     */
    internal lateinit var mDataRequestDelegate: IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherProductList>

    private var mLocalToolbarDelegate: LocalToolbarDelegate? = null
    private var mDoneDelegate: DoneDelegate? = null
    private var mScrollListener: ListenerWithSlopDetection<AddProductsSelectorAdapter>? = null

    /**
     * Loads the arguments first because the constructor needs the presentation mode and tracking
     * page. The trailing lambda hands the adapter the delegate on demand, so the adapter sees
     * whatever setDelegates assigned, even after the adapter was built.
     */
    private val mAdapter: AddProductsSelectorAdapter by lazy {
        loadArguments()
        AddProductsSelectorAdapter(
            requireContext(),
            this,
            this,
            mPresentationMode,
            mTrackingPage,
            this
        ) { mDataRequestDelegate }
    }

    override val adapter by lazy { mAdapter }

    /**
     * The product count is passed as a lambda so the decoration reads the live count each time it
     * lays out, not the count at creation.
     */
    override val itemDecoration: RecyclerView.ItemDecoration by lazy {
        ProductSelectorItemDecoration(
            requireContext(),
            resources.getDimension(R.dimen.coral_blue_bar_height),
            { adapter.products.size })
    }

    /**
     * Builds a new grid manager on every access, so callers should read it once when setting up
     * the RecyclerView.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() {
        val gridLayoutManager: NpaGridLayoutManager =
            NpaGridLayoutManager(activity, COLUMN_COUNT, RecyclerView.VERTICAL, false)
        // Loading and no-results rows span both columns. With an odd product count the last
        // product also spans both: with 5 products, 5 % 2 == 1, so position 4 gets span 2 and
        // positions 0 to 3 get span 1; with 4 products every product gets span 1.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type: Int = adapter.getItemViewType(position)
                return when(type) {
                    // full-width rows
                    AbstractRecyclerViewAdapter.LOADING_VIEW_TYPE, AddProductsSelectorAdapter.NO_RESULTS_VIEW_TYPE -> {
                        COLUMN_COUNT
                    }
                    // a lone last product takes the full width
                    AddProductsSelectorAdapter.PUBLISHER_PRODUCT_VIEW_TYPE -> {
                        val productsSize = adapter.products.size
                        if (productsSize % COLUMN_COUNT == 1) {
                            if (position == productsSize - 1) {
                                COLUMN_COUNT
                            } else 1
                        } else 1
                    }
                    else -> 1
                }
            }
        }
        return gridLayoutManager
    }

    /**
     * Missing arguments, missing keys, or a serializable that is not a PresentationMode fall back
     * to empty strings and POSTING_LTK.
     */
    private fun loadArguments() {
        if (!mArgumentsLoaded) {
            mTrackingPage = arguments?.getString(ARG_TRACKING_PAGE, "") ?: ""
            mBackOutToFragment = arguments?.getString(ARG_BACK_OUT_TO_FRAGMENT, "") ?: ""
            mPresentationMode =
                arguments?.getSerializable(ARG_PRESENTATION_MODE) as? PresentationMode
                    ?: PresentationMode.POSTING_LTK
            mArgumentsLoaded = true
        }
    }

    /**
     * Order matters: the delegate must be assigned before setObservers reads its result, and
     * binding the adapter lets the delegate push data into it. The toolbar is wired only when a
     * local toolbar delegate is given, and startLoading shows the loading row until the first
     * result arrives.
     */
    @NonNull
    fun setDelegates(
        @NonNull dataDelegate: IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherProductList>,
        @Nullable localToolbarDelegate: LocalToolbarDelegate?, @Nullable doneDelegate: DoneDelegate?
    ) {
        loadArguments()
        mDataRequestDelegate = dataDelegate
        mDataRequestDelegate.dataRequestAdapter = adapter
        mLocalToolbarDelegate = localToolbarDelegate

        setObservers()
        mDoneDelegate = doneDelegate
        if (mLocalToolbarDelegate != null) {
            initToolbar()
        }
        adapter.startLoading()

    }

    /**
     * Switches the adapter to EDIT mode; newMode reads this to pick the delete menu instead of the
     * select menu.
     */
    fun setEditMode() {
        adapter.mode = AddProductsSelectorAdapter.Mode.EDIT
    }

    /**
     * Looks for the id in this fragment's root, then in each ancestor up to and including the
     * window's root view, and returns the first match or null. This lets the fragment reach the
     * host's search view and toolbar, which sit outside its own layout.
     */
    private fun findViewFromHereUp(target: Int): View? {
        var findViewById: View? = binding.root.findViewById(target)
        var fromView: View? = binding.root

        while (findViewById == null && fromView != binding.root.rootView) {
            fromView = fromView?.parent as? View
            if (fromView != null) {
                findViewById = fromView.findViewById(target)
            }

        }
        return findViewById
    }

    /**
     * Points the host search view at the new delegate and saves what it replaces: the previous
     * delegate from getDataDelegate (or the new one if there is none), the old hint, the old query
     * and the old title. Calling it twice overwrites the saved values, so only the state from
     * before the latest call can be restored.
     */
    @UiThread
    fun setNewSearchInfo(
        @NonNull dataDelegate: IDataRequest<ApiResponsePublisherProductList, ApiResponsePublisherProductList>,
        @NonNull queryHint: String,
        @NonNull title: String,
        @Nullable titleView: TextView?
    ) {
        val searchView = findViewFromHereUp(R.id.search_view)
        val localSearchView: BaseSearchComposableXmlView? = searchView as? BaseSearchComposableXmlView

        previousDataRequestDelegate = localSearchView?.xmlViewState?.getDataDelegate(dataDelegate)
            ?: dataDelegate
        //seem to be having issues with clearing out the delegate so that when you launch ProductSearchVM you
        //are not getting the same delegate
        //thus what I am doing here is forcing a set product for that vm
        if (localSearchView?.xmlViewState !is ProductSearchVM){
            localSearchView?.xmlViewState = ProductSearchVM()
        }
        (localSearchView?.xmlViewState as? ProductSearchVM)?.setDelegates(this,dataDelegate,localSearchView.xmlViewState.searchHint.value)

        // The old hint has to be read here, before the next line overwrites it, or
        // setPrevSearchInfo would restore the new hint.
        previousQueryHint = localSearchView?.xmlViewState?.searchHint?.value
        //setting the new query hint
        localSearchView?.xmlViewState?.searchHint?.value = queryHint
        //get the old query
        previousQuery = localSearchView?.xmlViewState?.searchQuery.toString()
        //clearing out the new one
        localSearchView?.xmlViewState?.clearQuery()

        previousTitleView = titleView
        previousTitle = titleView?.text.toString()
        titleView?.text = title
        currentTitle = title
    }

    /**
     * Reverses setNewSearchInfo using the search view from the local toolbar delegate: it
     * reinstalls the saved delegate and hint, restores the old query and runs that search again so
     * the outside list shows its earlier results, then puts the old title back.
     */
    @UiThread
    private fun setPrevSearchInfo() {
        if (previousDataRequestDelegate != null) {
            val localSearchView = mLocalToolbarDelegate?.localSearchView
            if (localSearchView?.xmlViewState !is ProductSearchVM){
                localSearchView?.xmlViewState = ProductSearchVM()
            }
            (localSearchView?.xmlViewState as? ProductSearchVM)?.setDelegates(this, previousDataRequestDelegate!!,previousQueryHint.toString())
            localSearchView?.xmlViewState?.searchHint?.value = previousQueryHint.toString()
            //set the old query as the new query
            localSearchView?.xmlViewState?.setQuery(previousQuery ?: "", false, false)
            //gotta search
            localSearchView?.xmlViewState?.searchFor(previousQuery ?: "")

            // reset the title to as before
            previousTitleView?.text = previousTitle
        }
    }

    /**
     * Registers a back callback tied to this fragment's lifecycle, so system back runs leave
     * instead of the default pop; the dispatcher drops the callback once the fragment is
     * destroyed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadArguments()
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    leave()
                }
            })

    }

    /**
     * Runs the teardown in a fixed order: reset the toolbar, tell the delegate the selector is
     * exiting, restore the outside search state, signal done, then pop the back stack. Because
     * mDataRequestDelegate is lateinit, setDelegates must have been called before this.
     */
    fun leave() {
        mLocalToolbarDelegate?.resetLocalToolbar()
        mDataRequestDelegate.productsSelectorIsExiting()

        //damage control to get everything back to the state we found it in
        //getting rid of all the changes I made to the outside data source
        setPrevSearchInfo()

        mDoneDelegate?.done()
        if (activity != null && activity?.supportFragmentManager != null) {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onStart() {
        mBeingFetched = false
        super.onStart()
    }

    /**
     * Tags the root view for FullStory session capture, then sets up the list and a fresh scroll
     * listener.
     */
    @CallSuper
    override fun onViewCreated(@NonNull view: View, @Nullable savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FS.addClass(view, "AddProductsSelectorScreen")
        FS.unmask(view)

        setRecyclerView(view)

        mBeingFetched = false
        loadArguments()
        addOnScrollListener()
    }

    /**
     * Stores the binding in the base-class field that findViewFromHereUp and newMode read through
     * binding.root.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val binding = PubFragmentAddProductsSelectorLayoutBinding.inflate(
            inflater,
            container,
            false
        )
        this.binding = binding
        return binding.root
    }

    override fun initToolbar() {
        mLocalToolbarDelegate?.localToolbar?.setNavigationOnClickListener { leave() }
    }

    /**
     * Pull-to-refresh is wired only when the base class supplies a pullRefreshLayout and the
     * fragment has a context; a pull then goes through requestDataRefresh.
     */
    private fun setRecyclerView(view: View) {
        recyclerView = view.findViewById<View>(R.id.selector_recycler_view) as RecyclerView
        super.setupRecyclerView(recyclerView)
        if (pullRefreshLayout != null && context != null) {
            pullRefreshLayout!!.refreshDrawable =
                PullToRefreshDrawable(requireContext(), pullRefreshLayout!!)
            pullRefreshLayout!!.setOnRefreshListener {
                requestDataRefresh()
            }
        }
    }

    /**
     * Passes its own block instead of staggerRun, so a change in connectivity never starts a fetch
     * here; it only logs and shows the offline toast when there is no connection.
     */
    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        super.onNetworkStateChanged(isConnected) {
            // since this base class method is what decides whether or not it's a good time
            // to run a network request, and since the host decides when that should happen
            // then do nothing.  But ensure that network is on, or if not, let them know.
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected, doing nothing because host refreshes")
            NetworkUtilities.isOnlineOrToast()
        }
    }

    /**
     * Must run after mDataRequestDelegate is set. Each emitted result is cast to
     * ApiResponsePublisherProductList before processing, and each removeFavorites result triggers
     * a refresh followed by the stored callback.
     */
    private fun setObservers() {
        mDataRequestDelegate.result
            .observe(viewOrLifeCycleOwner) {
                processFetchResult(
                    it as ApiResponsePublisherProductList
                )
            }

        // for removeFavorites
        mAddProductsSelectorViewModel.removeFavoritesResult.observe(viewOrLifeCycleOwner) {
            requestDataRefresh()
            mRunAfterRemoveFavorites()

        }
    }

    /**
     * Holds the completion callback for the remove-from-all path only; each such call replaces it.
     */
    private var mRunAfterRemoveFavorites: () -> Unit = {}

    /**
     * Does nothing for a null folder. It first collects the Favorite records for the selected
     * products, then either removes them outright or moves each one out of this folder.
     */
    fun removeFavorites(folder: Folder?, runWhenDone: () -> Unit) {
        folder?.let { folder ->
            val favorites: MutableList<Favorite> = mutableListOf()
            val selectedItems = adapter.isSelected
            // keyAt gives the product index in adapter.products, and only entries whose value is
            // true count as selected.
            for (i in 0 until selectedItems.size()) {
                val key = selectedItems.keyAt(i)
                if (selectedItems.valueAt(i)) {
                    val folderMemberStrippedLegacyId =
                        adapter.products[key].theProductId.getUnstrippedLegacyId()
                    val favoriteMemberStrippedLegacyId =
                        adapter.products[key].theProductId.getStrippedLegacyId()
                    // Matches a favorite by either the unstripped or the stripped form of the
                    // legacy id; a selected product with no matching favorite is skipped.
                    val target = adapter.favorites.firstOrNull {
                        val unstrippedLegacyId = it.productId.getUnstrippedLegacyId()
                        val strippedLegacyId = it.productId.getStrippedLegacyId()
                        (unstrippedLegacyId.eq(folderMemberStrippedLegacyId) || strippedLegacyId.eq(favoriteMemberStrippedLegacyId))
                    }
                    target?.let {
                        favorites.add(target)
                    }
                }
            }
            // An empty folder id is the "All" view, so the favorites are deleted in one call and
            // the callback runs when removeFavoritesResult emits.
            if (folder.id.isEmpty()) {
                // all favorites, not in any folders
                // as favorite to remove from all folders is the same as just removing them from "All"
                mRunAfterRemoveFavorites = runWhenDone
                mAddProductsSelectorViewModel.removeFavorites(favorites.map { it.id }, viewOrLifeCycleOwner.lifecycleScope)
            } else {
                // Built with the number of favorites and 5000; each folder-move result calls
                // decrement, and the lambda refreshes the list and then runs runWhenDone.
                val countDownToRunWithTimeout =
                    CountDownToRunWithTimeout(favorites.size, 5000) {
                        requestDataRefresh()
                        runWhenDone()
                    }

                favorites.forEach { favorite ->
                    val removeFromThisFolder =
                        favorite.folderIds.minus(folder.id)
                    val moveFavoriteResult = mAddProductsSelectorViewModel.favoriteToFolders(
                        favorite.id, removeFromThisFolder, viewOrLifeCycleOwner.lifecycleScope)

                    moveFavoriteResult.observe(viewOrLifeCycleOwner) {
                        countDownToRunWithTimeout.decrement()
                    }
                }
            }
        }

    }

    /**
     * Stops the loading row, lets the delegate merge the result and report whether to scroll to
     * the top, then sets the toolbar menu: select or delete when there are products and the title
     * is not a protected folder, otherwise an empty menu.
     */
    @UiThread
    private fun processFetchResult(
        @Nullable result: ApiResponsePublisherProductList
    ) {

        adapter.stopLoading()
        val shouldScrollToTop = mDataRequestDelegate.updateAdapter(result)
        if (mLocalToolbarDelegate != null) {
            if (adapter.products.isNotEmpty() &&
                !FoldersData.cannotDeleteContentsFolders.contains(currentTitle)) {
                newMode()
                mLocalToolbarDelegate?.setMenuItemColor(false)
            } else {
                mLocalToolbarDelegate?.localToolbar?.menu?.clear()
            }
        }
        if (!mDataRequestDelegate.isFetching
            && (result?.products?.isEmpty() == true)
        ) {
            adapter.stopLoading()
        }
        if (shouldScrollToTop) {
            recyclerView?.scrollToPosition(0)
        }
        if (adapter.products.isEmpty()) {
            adapter.stopLoading()
        }
        // Resets the fetch flag after a 500 ms delay posted on the list; if recyclerView is null
        // nothing is posted.
        recyclerView?.postDelayed({
            mBeingFetched = false
        }, 500)
    }

    /**
     * Clears every existing listener first so repeated calls do not stack listeners that would
     * each request the next page.
     */
    override fun addOnScrollListener() {
        recyclerView?.clearOnScrollListeners()
        createNewScrollListener()
    }

    /**
     * Returns without a listener when the fragment has no context or the list has no layout
     * manager yet. While scrolling it hides the keyboard, and near the end it asks the delegate
     * for the next page only while isThereMoreData is true.
     */
    private fun createNewScrollListener() {
        val ourContext = context ?: return

        val layoutManager = recyclerView?.layoutManager ?: return

        mScrollListener = object : ListenerWithSlopDetection<AddProductsSelectorAdapter>(
            layoutManager,
            adapter,
            ourContext
        ) {
            override fun onScrolled() {
                UIUtilities.hideSoftInputForView(ourContext)
            }

            override fun onFetchMoreData() {
                mDataRequestDelegate.next()
            }

            override fun shouldFetchMoreData(): Boolean {
                return mDataRequestDelegate.isThereMoreData()
            }
        }
        mScrollListener?.let {

            recyclerView?.addOnScrollListener(it)
        }
    }

    /**
     * Keeps the adapter's loading row in step with the refresh indicator before the base class
     * updates its own state.
     */
    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) {
            adapter.startLoading()
        } else {
            adapter.stopLoading()
        }
        super.onRefreshingStateChanged(isRefreshing)
    }

    /**
     * Skipped when offline (isOnlineOrToast shows the toast) or while a refresh is already
     * running. It reads the query from the host search view inside search_view_include, reruns
     * that search when the query is non-empty, and otherwise fetches with a null argument.
     */
    override fun requestDataRefresh() {
        if (NetworkUtilities.isOnlineOrToast() && !isRefreshing) {
            mBeingFetched = false
            super.requestDataRefresh()
            val rootView = view?.rootView
            val searchViewInclude = rootView?.findViewById<View>(R.id.search_view_include)
            val searchView: BaseSearchComposableXmlView? =
                searchViewInclude?.findViewById(R.id.search_view)
            val query = searchView?.xmlViewState?.searchQuery
            if (!query.isNullOrEmpty()) {
                mDataRequestDelegate.search(query.toString())
            } else {
                mDataRequestDelegate.fetch(null)
            }
        }
    }

    /**
     * Acts only in EDIT_FOLDERS mode: it empties the host toolbar menu inside toolbar_include,
     * then inflates the select menu in VIEW mode or the delete menu in EDIT mode on the local
     * toolbar and recolours its items.
     */
    override fun newMode() {
        val toolbar = findViewFromHereUp(R.id.toolbar)
        val toolbarIncludeContainer = binding.root.rootView?.findViewById<View>(R.id.toolbar_include)
        val toolbarReplace = toolbarIncludeContainer?.findViewById<Toolbar>(R.id.toolbar)
        if (mPresentationMode == PresentationMode.EDIT_FOLDERS) {
            toolbarReplace?.menu?.clear()
            val mode = adapter.mode
            if (mode == AddProductsSelectorAdapter.Mode.VIEW) {
                mLocalToolbarDelegate?.localToolbar?.menu?.clear()
                mLocalToolbarDelegate?.localToolbar?.inflateMenu(R.menu.pub_menu_generic_select)
            } else if (mode == AddProductsSelectorAdapter.Mode.EDIT) {
                mLocalToolbarDelegate?.localToolbar?.menu?.clear()
                mLocalToolbarDelegate?.localToolbar?.inflateMenu(R.menu.pub_menu_generic_delete)
            }

            mLocalToolbarDelegate?.setMenuItemColor()

        }
    }

    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {

    }

    /**
     * Drops the listener reference when the view goes away; addOnScrollListener builds a new one
     * for the next view.
     */
    override fun onDestroyView() {
        mScrollListener = null
        super.onDestroyView()
    }


    /**
     * Called by the search view state through SearchProxyDelegate; the delegate's result then
     * reaches processFetchResult through the observer.
     */
    override fun searchFor(query: String) {
        mDataRequestDelegate.search(query)
    }

    override fun showLoadingSpinner() {
        showLoading()
    }

    override fun hideLoadingSpinner() {
        hideLoading()
    }

    /**
     * Rebinds every row, for example after the delegate changes selection or data outside the
     * normal fetch path.
     */
    override fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    companion object {

        /**
         * Used by the grid layout manager and its span lookup, so changing it changes both the
         * column count and which lone last product goes full width.
         */
        const val COLUMN_COUNT = 2

        const val ARG_TRACKING_PAGE = "ARG_TRACKING_PAGE"
        const val ARG_BACK_OUT_TO_FRAGMENT = "ARG_BACK_OUT_TO_FRAGMENT"
        const val ARG_PRESENTATION_MODE = "ARG_PRESENTATION_MODE"
        const val TRACKING_NAME = ""

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment AddProductsSelectorFragment.
         */
        @NonNull
        fun newInstance(
            @NonNull trackingPage: String,
            @Nullable backOutTo: String? = null,
            @NonNull presentationMode: PresentationMode = PresentationMode.POSTING_LTK
        ): AddProductsSelectorFragment {
            // backOutTo is stored only when non-null; otherwise loadArguments reads the
            // empty-string default.
            val args = Bundle()
            args.putString(ARG_TRACKING_PAGE, trackingPage)
            args.putSerializable(ARG_PRESENTATION_MODE, presentationMode)
            if (backOutTo != null) {
                args.putString(ARG_BACK_OUT_TO_FRAGMENT, backOutTo)
            }
            val fragment = AddProductsSelectorFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
