/*
 * Shows the signed-in user's wish collections in a two-column grid with pull-to-refresh, and
 * offers actions to create, open and delete them. onViewCreated checks for a missing login, then
 * sets up the scroll listener, the promotion modal, the observers and the first fetch, in that
 * order. Every fetch goes through fetchAllWishCollections, which the beingFetched flag guards.
 * When the view model's result LiveData reports back, the adapter is updated and the flag is
 * cleared after a 500 ms delay. Changes to the local database, wish changes, network reconnects
 * and scrolling near the end all call the same fetch. Navigation is done by posting events on
 * MainBus rather than by starting screens directly.
 */
package com.cyrorio.liketoknowit.wishcollection.collectionsviewer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.NoAuthHelper
import com.cyrorio.liketoknowit.app.TabFragmentDelegate
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.discover.StopLoadingDelegate
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.createnewlist.CreateNewListBottomSheet
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FavoritesContainerDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.IFavoritesFragment
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager
import com.cyrorio.liketoknowit.patcher.PromotionDialogFragment
import com.cyrorio.liketoknowit.productcard.RemoveProductCardCarouselEvent
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchView
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchTopViewDelegate
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.GridItemDecoration
import com.cyrorio.liketoknowit.wishcollection.busevents.CreateNewWishCollectionEvent
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionSelectedEvent
import com.cyrorio.liketoknowit.wishcollection.api.DataRequest
import com.cyrorio.liketoknowit.wishcollection.delegates.ClearDataDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishCollectionActionsDelegate
import com.cyrorio.liketoknowit.wishcollection.deletewishcollections.DeleteWishCollectionsActivity
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import org.koin.android.ext.android.inject
import timber.log.Timber

class WishCollectionsViewerFragment : LtksFragment<WishCollectionsViewerAdapter>(),
    TabFragmentDelegate,
    LifeCycleDelegate,
    WishCollectionActionsDelegate,
    ClearDataDelegate,
    GlobalSearchTopViewDelegate,
    IFavoritesFragment,
    ScrollToTopDelegate,
    StopLoadingDelegate {
    /**
     * Stops fetches from overlapping. It is set just before a request and cleared 500 ms after a
     * result arrives, on an IllegalStateException, and in onStart, onViewCreated and
     * requestDataRefresh. Volatile makes each write visible to any thread that reads it.
     */
    @Volatile
    private var beingFetched: Boolean = false
    /**
     * Only matters when ABTest.showNewFavoritesTab is false: in that case no fetch runs until
     * initiateFetchAllWishCollections sets this to true.
     */
    private var didInitialFetch: Boolean = false
    /**
     * SystemClock.elapsedRealtime() of the last accepted create-new tap, in milliseconds. It backs
     * the 500 ms debounce in callCreateNewWishCollection.
     */
    private var createNewClicked: Long = 0
    private var isInstantiated: Boolean = false
    /**
     * Holds the listener attached by createNewScrollListener; onDestroyView releases it.
     */
    private var scrollListener: ListenerWithSlopDetection<WishCollectionsViewerAdapter>? = null
    private val appDatabase: AppDatabase by inject()

    internal val wishCollectionsViewerViewModel: WishCollectionsViewerViewModel by viewModels()

    /**
     * Lazy, so the first access must happen while the fragment is attached, because requireContext
     * throws otherwise.
     */
    private val _adapter by lazy { WishCollectionsViewerAdapter(this, requireContext(), this, this) }
    override val adapter: WishCollectionsViewerAdapter by lazy { _adapter }

    /**
     * Returns null while the adapter has no bound new-collection holder.
     */
    fun getNewCollectionView(): View? {
        return adapter.newWishCollectionsViewerViewHolder?.itemView
    }

    /**
     * Opens the create-list bottom sheet with an empty Wish and Product. Its completion callback
     * hides the keyboard and forces a refresh so the new list shows up. The tag falls back to an
     * empty string when context is null.
     */
    override val callCreateNewList: () -> Unit = {
        CreateNewListBottomSheet.newInstance(Wish(), Product(), true)
        {
            UIUtilities.hideSoftInputForView(requireActivity())
            requestDataRefresh()
        }.show(requireActivity().supportFragmentManager, context?.getString(R.string.create_new_list_bottom_sheet_tag) ?: "")
    }

    private var refreshCurrentList: Boolean = false
    /**
     * Stores the container delegate that the favorites container hands in.
     */
    override fun setDelegates(delegate: FavoritesContainerDelegate) {
        favoritesContainerDelegate = delegate
    }

    private var favoritesContainerDelegate: FavoritesContainerDelegate? = null

    // region ScrollToTopDelegate
    override fun scrollToTop() {
        // Jumps without animation; does nothing when there is no recycler view.
        recyclerView?.scrollToPosition(0)
    }
    // endregion

    override val itemDecoration: GridItemDecoration by lazy {
        // Spacing is computed for COLUMN_COUNT columns, so it stays in step with the grid built in
        // layoutManager.
        GridItemDecoration(
            resources.getDimensionPixelOffset(R.dimen.activity_med_12dp_horizontal_margin),
            resources.getDimensionPixelOffset(R.dimen.activity_med_12dp_vertical_margin),
            false, COLUMN_COUNT
        )
    }

    companion object {
        const val COLUMN_COUNT = 2
        const val TRACKING_NAME = "/page/favorites"

        /**
         * Arguments are an empty Bundle; the fragment reads no arguments.
         */
        fun newInstance(): WishCollectionsViewerFragment {
            val args = Bundle()
            val fragment = WishCollectionsViewerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A getter, so each read builds a new NpaGridLayoutManager. Section headers, banner ads and
     * view type -1 span both columns (2), and every other item takes 1. A row therefore holds two
     * collection cards, while a header fills a whole row.
     */
    override val layoutManager: RecyclerView.LayoutManager get() {
        return NpaGridLayoutManager(activity, COLUMN_COUNT, RecyclerView.VERTICAL, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.getItemViewType(position) != LtksAdapter.SECTION_VIEW_TYPE &&
                            adapter.getItemViewType(position) != -1 && adapter.getItemViewType(position) != LtksAdapter.BANNER_AD_VIEW_TYPE) {
                        1
                    } else {
                        2
                    }
                }
            }
        }
    }

    /**
     * Looks up the search view inside the toolbar each time; nothing happens when the view or
     * toolbar is absent.
     */
    override fun clearGlobalSearchResults() {
        val searchToolbar = view?.findViewById<View>(R.id.global_search_toolbar)
        searchToolbar?.findViewById<GlobalSearchView>(R.id.global_search_view)?.clearResults()
    }

    /**
     * Hands the query to the embedded GlobalSearchView when it exists.
     */
    override fun searchFor(query: String) {
        val searchToolbar = view?.findViewById<View>(R.id.global_search_toolbar)
        searchToolbar?.findViewById<GlobalSearchView>(R.id.global_search_view)?.doExternalSearch(query)
    }

    override val trackingName: String
        get() = TRACKING_NAME
    override fun getLifeCycleOwner(): LifecycleOwner = this
    override fun getLifeCycleFragment(): Fragment = this
    override fun getLifeCycleActivity(): FragmentActivity = requireActivity()
    /**
     * Falls back to the fragment itself when there is no view, because the base
     * getViewLifecycleOwner throws when no view exists.
     */
    override fun getViewLifeCycleOwner(): LifecycleOwner = if (view == null) this else super.getViewLifecycleOwner()
    override val layoutResourceId: Int?
        get() = R.layout.list_with_pull_to_refresh_fragment

    override fun onStart() {
        // Clears a flag that could still be set from before the fragment stopped, so fetches after
        // a restart are not blocked.
        beingFetched = false
        super.onStart()
    }

    /**
     * Passes NoAuthHelper the no-auth layout and the wish-specific texts. A true result stops
     * onViewCreated before any setup happens.
     */
    private fun isNoAuth(): Boolean {
        return NoAuthHelper.isNoAuth(
            requireContext(),
            requireActivity(),
            view?.findViewById(R.id.no_auth_layout),
            getString(R.string.no_auth_wish_title),
            getString(R.string.no_auth_wish_description),
            false,
            true,
            null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On this early return no observers, scroll listener or fetch are set up; only the prompt
        // is tracked.
        if (isNoAuth()) {
            AmplitudeTrackingManager.skippableAuthCollectionsPrompt()
            return
        }
        beingFetched = false
        stopLoading()
        initViews(view)
        // The promotion check runs on a restored state, or while isInstantiated is false.
        if (savedInstanceState != null || !isInstantiated) {
            checkModalPromotion()
        }
        setObservers()
        fetchAllWishCollections()
    }

    fun onMenuItemClicked(item: MenuItem): Boolean {
        showOptionsMenuDialog()
        return true
    }

    override fun clearData() {
        wishCollectionsViewerViewModel.clearData()
    }

    /**
     * The wishes argument is ignored; any change triggers a full refetch.
     */
    override fun onWishesChanged(wishes: List<Wish>?){
        fetchAllWishCollections()
    }

    fun removeWishCollection(wishCollectionId: String) {
        adapter.removeWishCollection(wishCollectionId)
    }

    fun onLastWishRemovedFromWishCollection(wishCollectionId: String) {
        adapter.onLastWishRemovedFromWishCollection(wishCollectionId)
    }

    private fun initViews(view: View) {
        // addOnScrollListener first clears existing listeners, so calling it again does not stack
        // paging listeners.
        addOnScrollListener()
        //Hide Search if flag New Favorites Tab is on
        if (ABTest.showNewFavoritesTab){
            (view.findViewById(R.id.toolbar_layout) as LinearLayout?)?.visibility = View.GONE
            // The safe-call lookups allow the layout to lack these views when the new tab is on.
            view.findViewById<View?>(R.id.top_separator)?.visibility = View.GONE
            view.findViewById<View?>(R.id.boundary_line)?.visibility = View.GONE
        }else{
            // This branch uses non-null lookups, so the layout must contain top_separator and
            // boundary_line.
            view.findViewById<View>(R.id.top_separator).visibility = View.VISIBLE
            view.findViewById<View>(R.id.boundary_line).visibility = View.VISIBLE
        }

    }

    /**
     * A reconnect forces a refresh, while a disconnect only stops the refresh indicator.
     */
    override fun onNetworkStateChanged(isConnected: Boolean) {
        super.onNetworkStateChanged(isConnected)
        if (isConnected) {
            requestDataRefresh()
        } else {
            onRefreshingStateChanged(false)
        }
    }

    private fun checkModalPromotion() {
        val promotionObject = adapter.promotionObject
        // Only type 1 promotions are shown as a modal, and only when AppConfig allows it for that
        // uuid.
        if (promotionObject != null && promotionObject.type == 1) {
            if (AppConfig.shouldShowPromotionModal(promotionObject.uuid)) {
                PromotionDialogFragment.newInstance(promotionObject).show(requireActivity().supportFragmentManager, "PROMOTION_DIALOG_FRAGMENT")
            }
        }
    }

    private fun setObservers() {
        registerConnectionChange()

        // Only a successful, non-empty result replaces the adapter data, so an empty or failed
        // response keeps the items already shown. The refresh indicator stops in every case.
        wishCollectionsViewerViewModel.result
            .observe(viewLifecycleOwner, Observer {
                if (it.isSuccessful) {
                    val result = it.data as List<WishCollectionWrapper>?
                    if (result?.isNotEmpty() == true) {
                        adapter.update(result)
                    }
                }
                onRefreshingStateChanged(false)

                if (adapter.wishCollections.isEmpty()) {
                    adapter.stopLoading()
                }
                // beingFetched is released 500 ms later, not at once, so a scroll event arriving
                // right after the update cannot start another page fetch straight away.
                recyclerView?.postDelayed({
                    beingFetched = false
                }, 500)
            })

        // Each emission refetches from the server. A new observer also receives the current value,
        // so this can overlap the fetch in onViewCreated; the beingFetched guard drops the
        // duplicate.
        appDatabase.wishCollectionDao.getLiveWishCollections()?.observe(viewLifecycleOwner) {
            // Refetch data from the server when the database is changed
            fetchAllWishCollections()
        } // observe database changes

        appDatabase.wishListDao.getLiveWishList()?.observe(viewLifecycleOwner) {
            // Refetch data from the server when the database is changed
            fetchAllWishCollections()
        }

    }

    fun initiateFetchAllWishCollections() {
        didInitialFetch = true
        fetchAllWishCollections()
    }

    /**
     * With the new tab flag on, only a fetch already running blocks this one. With the flag off, a
     * fetch is also blocked until the initial fetch has been requested. Example: flag off,
     * beingFetched false and didInitialFetch false, so the call returns without fetching.
     */
    override fun fetchAllWishCollections(cursor: String) {
        if(ABTest.showNewFavoritesTab && beingFetched)
            return
        else if ((!ABTest.showNewFavoritesTab && (beingFetched || !didInitialFetch))) {
            return
        }
        refreshCurrentList = false
        Timber.d("recent: fetchAllWishCollections()")
        beingFetched = true
        try {
            wishCollectionsViewerViewModel.fetchAllWishCollections(cursor, isRefreshing, this, adapter.wishCollections, this)
        } catch(e: IllegalStateException) {
            // Resets the guard and the indicator so a failed start does not block every later
            // fetch.
            beingFetched = false
            onRefreshingStateChanged(false)
        }
    }

    /**
     * Requests fresh top image URLs into a LiveData tied to the view lifecycle. Reading
     * viewLifecycleOwner without a view throws IllegalStateException, which is caught and logged.
     * Each call adds another observer.
     */
    fun refreshCurrentList() {
        try {
            val refreshTopImageUrls = MainThreadMediatorLiveData<ApiResponse>(this.viewLifecycleOwner.lifecycleScope)
            refreshCurrentList = false
            wishCollectionsViewerViewModel.fetchTopImageUrlsForCollections(refreshTopImageUrls, this)
            refreshTopImageUrls.observe(viewLifecycleOwner) {
                if(it?.isSuccessful == true) {
                    val result = it.data as List<WishCollectionWrapper>?
                    if (result?.isNotEmpty() == true) {
                        adapter.update(result)
                    }
                }
            }
        } catch(e: IllegalStateException) {
            Timber.e(e, "Screen is no longer being shown")
        }
    }

    override fun addOnScrollListener() {
        recyclerView?.clearOnScrollListeners()
        createNewScrollListener()
    }

    /**
     * Attaches a listener only when context, recycler view and its current layout manager are all
     * present; otherwise nothing is attached.
     */
    private fun createNewScrollListener() {

        context?.let { context ->
            recyclerView?.let { recyclerView ->
                recyclerView.layoutManager?.let { layoutManager ->
                    val scrollListener = object : ListenerWithSlopDetection<WishCollectionsViewerAdapter>(layoutManager, adapter, context) {
                        override fun onScrolled() {
                            MainBus.sBus.post(RemoveProductCardCarouselEvent())
                        }

                        // Shows the loading state, then fetches with the cursor that
                        // DataRequest.isThereMoreData derives from the view model's next page and
                        // the adapter's record count.
                        override fun onFetchMoreData() {
                            adapter.startLoading()
                            fetchAllWishCollections(DataRequest.isThereMoreData(wishCollectionsViewerViewModel.nextPageWishCollections, adapter.recordCount))
                        }

                        // Paging stops once the view model reports that there is no more data.
                        override fun shouldFetchMoreData(): Boolean {
                            return wishCollectionsViewerViewModel.isThereMoreData
                        }
                    }
                    this.scrollListener = scrollListener
                    recyclerView.addOnScrollListener(scrollListener)
                }
            }
        }
    }

    /**
     * Keeps the adapter's loading state in step with the base refresh state.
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
     * Clears the badge data on every call. The fetch runs only when no refresh is in progress;
     * beingFetched is reset first so an earlier fetch cannot block this forced one.
     */
    override fun requestDataRefresh() {
        FavoritesBadgeData.clearMyLists()
        if (!isRefreshing) {
            beingFetched = false
            super.requestDataRefresh()
            fetchAllWishCollections()
        }
    }

    //We have the activity initiate the new collection view
    override fun callCreateNewWishCollection() {
        // Debounce clicks
        if (SystemClock.elapsedRealtime() - createNewClicked < 500L) {
            return
        }

        createNewClicked = SystemClock.elapsedRealtime()
        // The event carries empty strings and an empty list, with the tap time as its timestamp.
        val wishCollectionDetailActivityEvent = CreateNewWishCollectionEvent("", "", listOf(), createNewClicked, true)
        MainBus.sBus.post(wishCollectionDetailActivityEvent)
    }

    /**
     * The actual navigation is left to whoever handles WishCollectionSelectedEvent on the bus.
     */
    override fun openWishCollectionView(wishCollectionId: String) {
        MainBus.sBus.post(WishCollectionSelectedEvent(wishCollectionId))
    }

    override fun disableSharing() {
        adapter.disableSharing()
    }

    /**
     * Nothing is started when the fragment has no activity.
     */
    private fun callDeleteCollections() {
        val intent = Intent(activity, DeleteWishCollectionsActivity::class.java)
        activity?.startActivity(intent)
    }

    override fun showOptionsMenuDialog() {
        // Returns when detached, because inflating and building the dialog both need the activity.
        val activity = activity ?: return
        MainBus.sBus.post(RemoveProductCardCarouselEvent())
        // Inflated with a null root because the AlertDialog supplies the parent.
        @SuppressLint("InflateParams")
        val dialogView: View = activity.layoutInflater.inflate(R.layout.wish_collections_menu_layout, null)
        if (ABTest.showNewFavoritesTab){
            dialogView.findViewById<TextView>(R.id.new_collection_button)?.text=getString(R.string.new_list)
            dialogView.findViewById<TextView>(R.id.delete_collections_button)?.text=getString(R.string.delete_list)
        }
        val builder = AlertDialog.Builder(activity).apply {
            setView(dialogView)
            // dialog.setCancelable(true) further down overrides this, so the dialog that is shown
            // can still be cancelled.
            setCancelable(false) // The default value is true
        }
        val dialog = builder.create()
        // Each button runs its action and then dismisses the dialog; Cancel only dismisses it.
        dialogView.findViewById<TextView>(R.id.new_collection_button).isAllCaps = true
        dialogView.findViewById<TextView>(R.id.new_collection_button).setOnClickListener {
            createNewCollectionOrList()
            dialog.dismiss()
        }
        dialogView.findViewById<TextView>(R.id.delete_collections_button).isAllCaps = true
        dialogView.findViewById<TextView>(R.id.delete_collections_button).setOnClickListener {
            callDeleteCollections()
            dialog.dismiss()
        }
        dialogView.findViewById<TextView>(R.id.cancel).isAllCaps = true
        dialogView.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(true)
        dialog.show()
    }


    override fun onDestroyView() {
        // Drops the listener before the base class tears down the view hierarchy it was attached
        // to.
        scrollListener = null
        super.onDestroyView()
    }
}
