/*
 * Hosts the global search screen by connecting the search toolbar, the optional influencer toolbar
 * and the results RecyclerView with GlobalSearchViewModel, and it implements the delegate
 * interfaces that the view model, the search bar and the sort and filter UI call back into. The
 * expected order is prepare() first, then the bind* methods as views appear, then
 * onViewReadyForWork() for observers and the first load, and dispose() at the end, which drops
 * every view reference. Compose reads the mutableState fields (toolbar visibility, filter chips
 * row and the UI tick), and the host updates them as the view model and adapter change. The view
 * model's mode, version and influencer flag choose the layout manager, the item decoration and the
 * infinite scroll behaviour.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.profile.xmlviews.ProfileXmlView
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.compose.search.viewmodels.GlobalSearchVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.InfluencerSearchVM
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.connectivity.IConnectionChange
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.publisher_flow.createpost.delegates.BackPressDelegate
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.delegates.RecyclerState
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.ProductsDividerItemDecoration
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Serves as the single callback target for searching, sorting and filtering, following and back
 * presses, and it can save and restore the scroll position; runWhenCreated receives this host
 * once, on the first search toolbar bind.
 */
class GlobalSearchScreenHost(
    private val lifecycleOwner: LifecycleOwner,
    val activity: FragmentActivity,
    val globalSearchViewModel: GlobalSearchViewModel,
    internal val arguments: Bundle,
    private val followerViewModel: FollowerViewModel,
    var isDeeplink: Boolean = false,
    private val runWhenCreated: (GlobalSearchScreenHost) -> Unit = {},
) : IConnectionChange, GlobalSearchScreenDelegate, SortFilterDelegate, FollowPublisherDelegate,
    BackPressDelegate {

    override lateinit var connectionChange: ConnectionChangeSubscriber
    // Guards the connection registration, so repeated prepare() calls register at most once and
    // dispose() unregisters only what was registered.
    private var connectionRegistered = false

    private var searchBarView: BaseSearchComposableXmlView? = null
    // A running sum of every dy passed to the infinite listener's onScrolled; nothing resets it
    // during the host's life.
    private var currentScrollPosition: Int = 0
    lateinit var globalSearchViewViewModel: GlobalSearchViewViewModel
    // Starts as "first item 0, posts shown" and is replaced whenever saveRecyclerState runs;
    // reinstateRecyclerView reads it back.
    override var recyclerState = RecyclerState(0, false)
    private var infiniteScrollListener: InfiniteScrollListener<GlobalSearchAdapter>? = null
    private var resultsRecyclerView: RecyclerView? = null
    internal var composeResultsHeaderHolder: ResultsHeaderViewHolder? = null

    private var globalSearchListRefreshObserverRegistered = false

    // Turns every kind of adapter notification into a tick bump, so Compose content that reads
    // globalSearchUiTick recomposes even when only the RecyclerView adapter was told about a
    // change.
    private val globalSearchListRefreshObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = bumpGlobalSearchUiTick()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = bumpGlobalSearchUiTick()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = bumpGlobalSearchUiTick()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = bumpGlobalSearchUiTick()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = bumpGlobalSearchUiTick()
    }

    // Stays null until bindResultsRecyclerView has run and again after dispose, so callers never
    // reach the adapter's loader while no list is attached.
    override val loader: RecyclerViewLoader? get() = if (resultsRecyclerView != null) adapter.loader else null

    // The chips row appears only when showing is requested and the view model has filter data; the
    // tick bump makes Compose re-read the chips even when the row was already visible.
    override fun showSortedBy(show: Boolean) {
        if (show && globalSearchViewModel.getFilterData().isNotEmpty()) {
            filterChipsRowVisible.value = true
            filterChipsTick.intValue++
        } else {
            filterChipsRowVisible.value = false
        }
    }

    // Throws from before bindSearchToolbar until after dispose; doSearch and
    // doInfluencerResultsSearch catch this, while setQuery, reinstateRecyclerView and pressBack
    // let it propagate.
    val searchView: BaseSearchComposableXmlView
        get() = searchBarView ?: throw IllegalStateException("Search bar not bound yet")

    // For callers that must tolerate a missing search bar instead of catching the exception from
    // searchView.
    internal val searchViewOrNull: BaseSearchComposableXmlView?
        get() = searchBarView

    private fun bumpGlobalSearchUiTick() {
        globalSearchUiTick.intValue++
    }

    // Safe to call more than once, because the connection listener is registered only once, while
    // the view model is re-bound to this host on every call.
    fun prepare() {
        if (!connectionRegistered) {
            registerConnectionChange()
            connectionRegistered = true
        }
        globalSearchViewModel.bindGlobalSearchScreen(this)
    }

    // The first call does the initial load, because isInstantiated is still false and takes the
    // else branch; later calls only ask the view model to re-notify locally, since
    // savedInstanceStateNull always returns true.
    fun onViewReadyForWork(rootView: View, fetchClickInOnInitialLoad: Boolean = true) {
        FS.addClass(rootView, "GlobalSearchScreen")
        FS.unmask(rootView)

        // Each setObservers call launches new collectors, so this flag keeps follow and unfollow
        // events from being handled twice.
        if (!observersStarted) {
            setObservers()
            observersStarted = true
        }
        if (savedInstanceStateNull() && isInstantiated) {
            globalSearchViewModel.notifyChangeLocal(lifecycleOwner.lifecycleScope)
        } else {
            isInstantiated = true

            // An influencer shop forces RESULTS mode and loads posts at once; otherwise the
            // click-in data is fetched only for a non-deeplink entry that is not already showing
            // results or incremental suggestions, and only when the caller allows it.
            if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
                globalSearchViewModel.mode = Mode.RESULTS
                globalSearchViewModel.searchPosts { }
            } else if (!isDeeplink && globalSearchViewModel.mode != Mode.RESULTS && globalSearchViewModel.mode != Mode.INCREMENTAL && fetchClickInOnInitialLoad) {
                fetchData()
            }
        }

        // Posting to the main looper defers the version check and the filter dispatch until after
        // the current work, giving the search toolbar a chance to be bound first.
        Handler(Looper.getMainLooper()).post {
            checkSearchVersion()
            dispatchFilterFromTopLevelIfReady()
            if (globalSearchViewModel.version == Version.INFLUENCER_SHOP &&
                globalSearchViewModel.isFilterFromTopLevel
            ) {
                // dispatchFilterFromTopLevelIfReady returns early while the search bar is unbound,
                // so this second post on the root view retries if the flag is still set.
                rootView.post { dispatchFilterFromTopLevelIfReady() }
            }
        }
    }

    fun fetchClickIn() {
        fetchData()
    }

    // A one-shot step: the flag is cleared before the event is sent, so one top-level filter
    // request opens the filter at most once, and while the bar is missing the flag stays set for
    // the retry from bindSearchToolbar.
    private fun dispatchFilterFromTopLevelIfReady() {
        if (globalSearchViewModel.version != Version.INFLUENCER_SHOP) return
        if (!globalSearchViewModel.isFilterFromTopLevel) return
        val searchView = searchBarView ?: return
        globalSearchViewModel.isFilterFromTopLevel = false
        searchView.xmlViewState.onVMEvent.invoke(SearchViewEventType.FILTER_CLICK_EVENT)
    }

    // Resets the shared search info, undoes both registrations by their flags, then nulls every
    // view reference so the host holds no views afterwards; searchView throws from here on until a
    // new bind.
    fun dispose() {
        SearchResultsInfo.reset()
        if (connectionRegistered) {
            unregisterConnectionChanged()
            connectionRegistered = false
        }
        if (globalSearchListRefreshObserverRegistered) {
            // The flag is true only after bindResultsRecyclerView has created the adapter, so this
            // never builds the lazy adapter just to unregister from it.
            runCatching { adapter.unregisterAdapterDataObserver(globalSearchListRefreshObserver) }
            globalSearchListRefreshObserverRegistered = false
        }
        composeResultsHeaderHolder = null
        composePostsLazyGridState = null
        searchToolbarRoot = null
        resultsRecyclerView = null
        searchBarView = null
        influencerToolbarRoot = null
        globalSearchViewModel.clearGlobalSearchScreenDelegates()
        UIUtilities.hideSoftInputForView(activity)
    }

    // Sets the query and submits it immediately without a delay, so a suggestion tap searches at
    // once; before the bar is bound, or after dispose, the request has no effect.
    override fun doSearch(query: String, queryType: AutoCompleteQueryType) {
        try {
            searchView.xmlViewState.setQuery(query, submit = true, searchOnDelay = false, queryType = queryType)
        } catch (th: Exception) {
            //swallow
        }
    }

    // The view model switches to influencer results and notifies, even when resubmitting the
    // current query fails.
    override fun doInfluencerResultsSearch() {
        try {
            searchView.xmlViewState.setQuery(submit = true, searchOnDelay = false)
        } catch (th: Exception) {
            //swallow
        }
        globalSearchViewModel.isShowingInfluencers = true
        globalSearchViewModel.notifyChange()
    }

    // Captures the current scroll position together with the posts or influencers choice, so
    // reinstateRecyclerView can restore both.
    override fun saveRecyclerState() {
        recyclerState =
            RecyclerState(getFirstVisibleItemPosition(), globalSearchViewModel.isShowingInfluencers)
    }

    // For Compose results this returns the lowest visible index plus one: with items 4 to 9
    // visible it returns 5, and reinstateRecyclerView subtracts the one again. With no Compose
    // results and no bound list it returns 0.
    private fun getFirstVisibleItemPosition(): Int {
        if (shouldUseComposePostResults()) {
            val first = composePostsLazyGridState?.layoutInfo?.visibleItemsInfo?.minOfOrNull { it.index } ?: 0
            return first + 1
        }
        val lm = resultsRecyclerView?.layoutManager
        return when (lm) {
            is NpaStaggeredGridLayoutManager -> {
                // The staggered grid reports one first-visible position per span; only span 0's
                // entry is kept, so with two spans reporting [3, 4] the result is 3.
                val array = IntArray(lm.spanCount)
                lm.findFirstVisibleItemPositions(array)
                array[0]
            }
            is NpaLinearLayoutManager -> lm.findFirstVisibleItemPosition()
            else -> 0
        }
    }

    // Replaces the query text without submitting it; forceMode is passed through so the search bar
    // can switch mode along with the text.
    override fun setQuery(query: String, forceMode: Mode?) {
        searchView.xmlViewState.setQuery(query, submit = false, searchOnDelay = false, forceMode = forceMode)
    }

    // Forces RESULTS mode, restores the influencer flag, and scrolls both the Compose grid and the
    // RecyclerView to the saved position, then re-notifies and drops focus so the keyboard stays
    // down.
    override fun reinstateRecyclerView(state: RecyclerState) {
        Timber.d("0res: reinstate")
        globalSearchViewModel.mode = Mode.RESULTS
        searchView.xmlViewState.setSearchViews()
        UIUtilities.hideSoftInputForView(activity)
        globalSearchViewModel.isShowingInfluencers = state.isShowingInfluencers
        val firstVisiblePosition = state.firstVisibleItem
        val composeGrid = composePostsLazyGridState
        if (composeGrid != null) {
            // Undoes the +1 from getFirstVisibleItemPosition; a saved 0, as in the initial state,
            // becomes -1 and is clamped to index 0.
            val col = (firstVisiblePosition - 1).coerceAtLeast(0)
            // scrollToItem is a suspend function, so it runs in the lifecycle scope and is
            // cancelled if the lifecycle ends first.
            lifecycleOwner.lifecycleScope.launch {
                composeGrid.scrollToItem(col)
            }
        }
        resultsRecyclerView?.scrollToPosition(firstVisiblePosition)
        globalSearchViewModel.notifyChangeLocal(lifecycleOwner.lifecycleScope)
        searchView.clearFocus()
    }

    // Cancels through whichever concrete search view model setSearchView installed; any other
    // state type is left alone.
    override fun pressBack() {
        if (searchView.xmlViewState is GlobalSearchVM) {
            (searchView.xmlViewState as GlobalSearchVM).cancel()
        } else if (searchView.xmlViewState is InfluencerSearchVM) {
            (searchView.xmlViewState as InfluencerSearchVM).cancel()
        }
    }

    // The connection flag is not consulted here; when a search bar is bound, the current search
    // simply runs again.
    private fun refresh(isConnected: Boolean) {
        if (searchBarView == null) {
            return
        }
        searchView.xmlViewState.doSearch()
    }

    // Built on first access. The parent lambda is resolved only when the adapter needs it, so it
    // throws if the adapter is used before a RecyclerView is bound. The new adapter is also handed
    // to the view model.
    val adapter: GlobalSearchAdapter by lazy {
        GlobalSearchAdapter(
            parent = {
                resultsRecyclerView
                    ?: throw IllegalStateException("bindResultsRecyclerView before adapter use")
            },
            globalSearchViewModel = globalSearchViewModel,
            globalSearchHost = this,
            followPublisherDelegate = this,
            lifeCycleDelegate = composeLifeCycleDelegate,
            requestManager = Glide.with(activity),
        ).also { globalSearchViewModel.adapter = it }
    }

    // The orientation is fixed by the version when this is first used: horizontal for an
    // influencer shop, vertical otherwise.
    private val itemDecoration by lazy {
        val orientation = if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            RecyclerView.HORIZONTAL
        } else {
            RecyclerView.VERTICAL
        }
        ProductsDividerItemDecoration(
            activity.resources.getDimensionPixelOffset(R.dimen.dimen_small_8dp),
            orientation
        )
    }

    private var observersStarted = false
    private var isInstantiated = false
    private var searchToolbarRoot: View? = null
    private var influencerToolbarRoot: View? = null
    internal val influencerToolbarAreaVisible = mutableStateOf(false)
    /** Shadow under the search toolbar; hidden on an influencer shop with a publisher. */
    internal val searchToolbarShadowVisible = mutableStateOf(true)
    internal val filterChipsRowVisible = mutableStateOf(false)
    internal val filterChipsTick = mutableIntStateOf(0)
    private var searchImmediately = false
    internal var composePostsLazyGridState: LazyStaggeredGridState? = null
    // A single instance shared by the adapter and whichever search view model setSearchView
    // creates.
    private val composeLifeCycleDelegate: LifeCycleDelegate =
        GlobalSearchComposeLifeCycleDelegate(lifecycleOwner, activity)

    /** Drives Compose results recomposition (also each [notifyItemChanged] via adapter observer). */
    internal val globalSearchUiTick = mutableIntStateOf(0)

    /** [runWhenCreated] runs once, on the first search toolbar bind. */
    private var runWhenCreatedPending = true

    // Rebinding the same root returns early, so the search view model is not replaced again.
    // runWhenCreated runs before setSearchView, while the bar still holds its original view model.
    internal fun bindSearchToolbar(toolbarRoot: View) {
        if (searchToolbarRoot === toolbarRoot) return
        searchToolbarRoot = toolbarRoot
        searchBarView = toolbarRoot.findViewById(R.id.global_search_view)
        if (runWhenCreatedPending) {
            runWhenCreatedPending = false
            runWhenCreated.invoke(this)
        }
        setSearchView()
        checkSearchVersion()
        dispatchFilterFromTopLevelIfReady()
    }

    internal fun bindInfluencerToolbar(toolbarRoot: View) {
        syncInfluencerToolbarVisibility(toolbarRoot)
    }

    // Visibility follows influencerToolbarAreaVisible, and the icon and profile header are set up
    // only when the area is shown.
    internal fun syncInfluencerToolbarVisibility(toolbarRoot: View) {
        influencerToolbarRoot = toolbarRoot
        toolbarRoot.visibility = if (influencerToolbarAreaVisible.value) View.VISIBLE else View.GONE
        if (toolbarRoot.visibility == View.VISIBLE) {
            configureInfluencerNavigationIcon()
            applyInfluencerProfileHeaderIfReady()
        }
    }

    // The adapter and the data observer are reused across rebinds; the observer is registered only
    // once per host, and the layout manager is then recomputed for the current mode.
    internal fun bindResultsRecyclerView(recyclerView: RecyclerView) {
        resultsRecyclerView = recyclerView
        recyclerView.adapter = adapter
        if (!globalSearchListRefreshObserverRegistered) {
            adapter.registerAdapterDataObserver(globalSearchListRefreshObserver)
            globalSearchListRefreshObserverRegistered = true
        }
        setLayoutManager()
    }

    // Each of these policy checks receives only current view model values, so their results change
    // as the mode, the flags and the result lists change.
    internal fun shouldUseComposePostResults(): Boolean =
        GlobalSearchComposeResultsPolicy.shouldUseComposePostResults(
            mode = globalSearchViewModel.mode,
            isShowingInfluencers = globalSearchViewModel.isShowingInfluencers,
            isNoResultsPosts = globalSearchViewModel.isNoResultsPosts,
            resultsPostsSize = globalSearchViewModel.resultsPosts.size,
            version = globalSearchViewModel.version,
        )

    internal fun shouldFetchMoreComposePostResults(): Boolean =
        GlobalSearchComposeResultsPolicy.shouldFetchMoreComposePostResults(
            mode = globalSearchViewModel.mode,
            version = globalSearchViewModel.version,
            isShowingInfluencers = globalSearchViewModel.isShowingInfluencers,
            totalConsumerSearchPost = globalSearchViewModel.totalConsumerSearchPost,
            resultsPostsSize = globalSearchViewModel.resultsPosts.size,
            resultsPostsCompleted = globalSearchViewModel.resultsPostsCompleted,
        )

    internal fun shouldFetchMoreComposePublisherResults(): Boolean =
        GlobalSearchComposeResultsPolicy.shouldFetchMoreComposePublisherResults(
            mode = globalSearchViewModel.mode,
            version = globalSearchViewModel.version,
            isShowingInfluencers = globalSearchViewModel.isShowingInfluencers,
            totalConsumerSearchPublisher = globalSearchViewModel.totalConsumerSearchPublisher,
            resultsPublishersSize = globalSearchViewModel.resultsPublishers.size,
            resultsPublishersCompleted = globalSearchViewModel.resultsPublishersCompleted,
        )

    // The back icon is shown and wired to the app back stack only for an influencer shop, and it
    // is hidden otherwise.
    private fun configureInfluencerNavigationIcon() {
        val composeRoot = influencerToolbarRoot ?: return
        val navigationIcon = composeRoot.findViewById<View>(R.id.navigation_icon_influencer_shop) ?: return
        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            navigationIcon.visibility = View.VISIBLE
            navigationIcon.setOnClickListener { Backstack.onAppBack() }
        } else {
            navigationIcon.visibility = View.GONE
        }
    }

    // Returns silently unless this is an influencer shop with a bound toolbar, a profile view and
    // a publisher; because it is called from both checkSearchVersion and
    // syncInfluencerToolbarVisibility, whichever of them runs later fills the header.
    private fun applyInfluencerProfileHeaderIfReady() {
        if (globalSearchViewModel.version != Version.INFLUENCER_SHOP) return
        val composeRoot = influencerToolbarRoot ?: return
        val profileView = composeRoot.findViewById<ProfileXmlView>(R.id.profile_view) ?: return
        globalSearchViewModel.publisher?.let { publisher ->
            profileView.xmlViewState.followButtonVM.apply {
                this.publisher.value = publisher
                showToolbarColorTreatment = true
                followPublisherLEGACYDelegate = this@GlobalSearchScreenHost
                followEventSource = { "publisher-search" }
            }
        }
    }

    // Hands the interface's default handling a block that re-runs the search only when the
    // connection comes back, and does nothing on a loss.
    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        super<IConnectionChange>.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            if (isConnected) {
                refresh(isConnected)
            }
        }
    }

    override fun sortByShowResultsEvent(isRelevant: Boolean) {
        globalSearchViewModel.sortResults(isRelevant)
    }

    // Replaces both selection sets as a whole rather than merging them, then re-filters and
    // updates the chips row the same way showSortedBy does.
    override fun filterByShowResultsEvent(
        selectedRetailers: Set<String>,
        selectedMediaTypes: Set<String>
    ) {
        globalSearchViewModel.selectedRetailers.apply {
            clear()
            addAll(selectedRetailers)
        }
        globalSearchViewModel.selectedMediaTypes.apply {
            clear()
            addAll(selectedMediaTypes)
        }
        globalSearchViewModel.filterResults()
        if (globalSearchViewModel.getFilterData().isNotEmpty()) {
            filterChipsRowVisible.value = true
            filterChipsTick.intValue++
        } else {
            filterChipsRowVisible.value = false
        }
    }

    // A chip name may be either a retailer or a media type, so it is removed from both sets;
    // removing a name that is absent changes nothing.
    override fun filterRemoveEvent(name: String) {
        globalSearchViewModel.selectedRetailers.remove(name)
        globalSearchViewModel.selectedMediaTypes.remove(name)
        globalSearchViewModel.filterResults()
        if (globalSearchViewModel.getFilterData().isNotEmpty()) {
            filterChipsRowVisible.value = true
            filterChipsTick.intValue++
        } else {
            filterChipsRowVisible.value = false
        }
    }

    override fun showPostmatchEvent(show: Boolean) {
    }

    // A two-column staggered grid for post results, or for any influencer shop, and a vertical
    // list for suggestions, influencer results and the no-posts case.
    private fun getLayoutManager(): RecyclerView.LayoutManager? {
        return if ((globalSearchViewModel.mode == Mode.RESULTS && !globalSearchViewModel.isShowingInfluencers && !globalSearchViewModel.isNoResultsPosts) ||
            globalSearchViewModel.version == Version.INFLUENCER_SHOP
        ) {
            NpaStaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        } else {
            NpaLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }

    }

    // Stops any fling before changing decorations; removing before adding keeps the decoration
    // from being applied twice.
    private fun setItemDecoration() {
        resultsRecyclerView?.let {
            it.stopScroll()
            it.removeItemDecoration(itemDecoration)
            if ((globalSearchViewModel.mode == Mode.RESULTS && !globalSearchViewModel.isShowingInfluencers && !globalSearchViewModel.isNoResultsPosts) ||
                globalSearchViewModel.version == Version.INFLUENCER_SHOP
            ) {
                it.addItemDecoration(itemDecoration)
            }
        }
    }

    override fun setNoResults() {
        setLayoutManager()
    }

    // Runs on Main inside the lifecycle scope, so it happens after the current call and never
    // after the lifecycle is destroyed. A replaced layout manager also resets the decoration and
    // the scroll listeners, with infinite scroll only in RESULTS mode.
    override fun setLayoutManager() {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val view = resultsRecyclerView ?: return@launch
            val newLayoutManager = getLayoutManager() ?: return@launch
            if (view.layoutManager != newLayoutManager) {
                view.layoutManager = newLayoutManager
                setItemDecoration()
                if (globalSearchViewModel.mode == Mode.RESULTS) {
                    addInfiniteOnScrollListener()
                } else {
                    clearResultsScrollListenersOnly()
                }
            }
        }
    }

    private fun clearResultsScrollListenersOnly() {
        resultsRecyclerView?.clearOnScrollListeners()
    }

    // Clears every scroll listener first, so only one infinite listener stays attached to the
    // list.
    private fun addInfiniteOnScrollListener() {
        val view = resultsRecyclerView ?: return
        view.clearOnScrollListeners()
        createNewInfiniteOnScrollListener()
    }

    // Results mode or an influencer shop can page. An influencer shop with an empty query and the
    // posts view page posts, and the influencer view pages publishers. Paging continues while the
    // total exceeds what is loaded, or while the completed flag is explicitly false: a total of 40
    // with 20 loaded fetches, while 40 loaded with the flag true stops.
    private fun createNewInfiniteOnScrollListener() {
        val view = resultsRecyclerView ?: return
        val lm = view.layoutManager ?: return
        infiniteScrollListener =
            object : InfiniteScrollListener<GlobalSearchAdapter>(lm, adapter) {
                override fun shouldFetchMoreData(): Boolean {
                    return if (globalSearchViewModel.mode == Mode.RESULTS || globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
                        when {
                            globalSearchViewModel.version == Version.INFLUENCER_SHOP && searchView.xmlViewState.searchQuery.isEmpty() -> {
                                globalSearchViewModel.totalConsumerSearchPost > globalSearchViewModel.resultsPosts.size || globalSearchViewModel.resultsPostsCompleted == false
                            }
                            !globalSearchViewModel.isShowingInfluencers -> {
                                globalSearchViewModel.totalConsumerSearchPost > globalSearchViewModel.resultsPosts.size || globalSearchViewModel.resultsPostsCompleted == false
                            }
                            else -> {
                                globalSearchViewModel.totalConsumerSearchPublisher > globalSearchViewModel.resultsPublishers.size || globalSearchViewModel.resultsPublishersCompleted == false
                            }
                        }
                    } else {
                        false
                    }
                }

                override fun onFetchMoreData() {
                    // The loader is started before the request, and the branch below mirrors the
                    // one in shouldFetchMoreData, so the list that was checked is the one that
                    // gets fetched.
                    loader?.startLoading()
                    when {
                        globalSearchViewModel.version == Version.INFLUENCER_SHOP && searchView.xmlViewState.searchQuery.isEmpty() -> {
                            globalSearchViewModel.searchPosts { }
                        }
                        !globalSearchViewModel.isShowingInfluencers -> {
                            globalSearchViewModel.searchPosts { }
                        }
                        else -> {
                            globalSearchViewModel.searchPublishers { }
                        }
                    }
                }

                // Only downward scrolls of more than 5 pixels reach the base class, so scrolling
                // up never triggers paging or hides the keyboard.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    currentScrollPosition += dy
                    //dx dy helps in finding scrollUp/down but not with a threshold value
                    //here its set as 5 as a threshold value i.e when user scrolls than it is more than 5 value
                    if (dy > 5) {
                        super.onScrolled(recyclerView, dx, dy)
                        UIUtilities.hideSoftInputForView(activity)
                    }
                }
            }
        // set the listener
        resultsRecyclerView?.addOnScrollListener(infiniteScrollListener!!)
    }

    /** No saved instance state is kept by this host. */
    private fun savedInstanceStateNull(): Boolean = true

    // Reads the screen arguments, where searching immediately defaults to true and a supplied
    // query uses up that flag, then installs a search view model that matches the version.
    private fun setSearchView() {
        searchImmediately = arguments.getBoolean(ARG_SEARCH_IMMEDIATELY, true)

        searchView.apply{

            xmlViewState.searchHint.value = arguments.getCharSequence(
                ARG_QUERY_HINT,
                ""
            ).toString()
            val query = arguments.getString(ARG_QUERY, null)
            if (query != null) {
                xmlViewState.setQuery(query, submit = searchImmediately, searchOnDelay = false)
                searchImmediately = false
            }
            if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
                // The hint already set from the arguments carries into the influencer search
                // model, which turns off text editing and focus on click.
                val searchHint = xmlViewState.searchHint.value
                xmlViewState = InfluencerSearchVM(searchHint = searchHint, hideHeadlineForPublishers = false, enableEditTextInteraction = false, focusEditTextOnClick = false)
                xmlViewState.view = this
                (xmlViewState as InfluencerSearchVM).setDelegates(
                    this@GlobalSearchScreenHost, composeLifeCycleDelegate, globalSearchViewModel
                ){
                    // globalSearchViewViewModel is lateinit and is assigned only through this
                    // callback, so reading it before setDelegates calls back throws.
                    globalSearchViewViewModel = it
                }
            } else {
                val hint = activity.getString(R.string.search_fashion_home_and_more)
                // The general search model always uses the fixed resource hint, which replaces any
                // argument hint, and its back action pops the app back stack.
                xmlViewState = GlobalSearchVM(searchHint = hint, hideHeadlineForPublishers = false, enableEditTextInteraction = true, focusEditTextOnClick = true) { Backstack.onAppBack() }
                xmlViewState.view = this
                xmlViewState.searchHint.value = hint
                (xmlViewState as GlobalSearchVM).setDelegates(
                    this@GlobalSearchScreenHost, composeLifeCycleDelegate, globalSearchViewModel
                ){
                    globalSearchViewViewModel = it
                }
            }
        }
    }
    // The influencer toolbar shows, and the search shadow hides, only for an influencer shop with
    // a publisher; every other case restores the default toolbar. The navigation icon is then
    // updated in every case.
    private fun checkSearchVersion() {
        when (globalSearchViewModel.version) {
            Version.INFLUENCER_SHOP -> {
                if (globalSearchViewModel.publisher != null) {
                    searchBarView?.let {
                        it.xmlViewState.searchHint.value =
                            activity.getString(R.string.search_posts)
                    }
                    influencerToolbarAreaVisible.value = true
                    searchToolbarShadowVisible.value = false
                    applyInfluencerProfileHeaderIfReady()
                } else {
                    influencerToolbarAreaVisible.value = false
                    searchToolbarShadowVisible.value = true
                }
            }
            else -> {
                influencerToolbarAreaVisible.value = false
                searchToolbarShadowVisible.value = true
            }
        }
        configureInfluencerNavigationIcon()
    }
    

    // Two collectors in the lifecycle scope: follows are applied only when the publisher carries a
    // follower profile id, and unfollows only when it does not; each change refreshes the view
    // holders at the reported position.
    private fun setObservers() {
        lifecycleOwner.lifecycleScope.launch {
            followerViewModel.follow.collect { publisher ->
                publisher?.let {
                    Timber.d("x+x: unfollow publisher: ${it.profile.displayName}")
                    if(it.follower?.profileId != null){
                        globalSearchViewModel.onPublisherFollowed(it) {position ->
                            adapter.notifyViewHolders(position)
                        }
                    }
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            followerViewModel.unfollow.collect { publisher ->
                publisher?.let {
                    Timber.d("x+x: unfollow publisher: ${it.profile.displayName}")
                    if(it.follower?.profileId == null){
                        globalSearchViewModel.onPublisherUnfollowed(it){ position ->
                            adapter.notifyViewHolders(position)
                        }
                    }
                }
            }
        }
    }

    // Shared by the initial load in onViewReadyForWork and by fetchClickIn, and it runs the view
    // model's click-in fetch in this host's lifecycle scope.
    private fun fetchData() {
        globalSearchViewModel.fetchClickIn(lifecycleOwner.lifecycleScope)
    }

    // The follow and unfollow work runs in the caller's scope, and runWhenDone receives the result
    // from FollowerViewModel.
    override fun followPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        followerViewModel.followPublisher(
            publisher = publisher,
            coroutineScope = lifeCycleScope,
            runWhenDone = runWhenDone
        )
    }

    override fun unfollowPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        followerViewModel.unfollowPublisher(
            publisher = publisher,
            coroutineScope = lifeCycleScope,
            runWhenDone = runWhenDone
        )
    }

    // Gives follow actions this host's lifecycle scope, so they end with the screen.
    override fun getFollowLifeCycleScope() = lifecycleOwner.lifecycleScope

    // Keys read from the arguments Bundle in setSearchView.
    companion object {
        private const val ARG_QUERY = "ARG_QUERY"
        private const val ARG_SEARCH_IMMEDIATELY = "ARG_SEARCH_IMMEDIATELY"
        private const val ARG_QUERY_HINT = "ARG_QUERY_HINT"
    }
}
