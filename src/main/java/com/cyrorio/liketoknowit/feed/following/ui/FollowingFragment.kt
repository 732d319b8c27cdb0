/*
 * Shows the signed-in home feed as a vertical list, paging in activities from feedViewModel and
 * falling back to recommended publishers when the feed is empty or has no more pages. fetchFeed
 * observes feedViewModel.getActivities and hands results to the adapter;
 * fetchRecommendedPublishers routes through recommendedPublishersViewModel or
 * feedViewModel.fetchForYou, and processFetchedRecommendations then loads LTKs for whichever
 * recommended-publisher rows are on screen. Scrolling drives both infinite paging and those
 * per-publisher loads. Video playback is tied to the lifecycle through videoManager and
 * setVisibility. setDelegates has to run before the first onViewCreated, because feedEventDelegate
 * is used there.
 */
package com.cyrorio.liketoknowit.feed.following.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.TabFragmentDelegate
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.delegates.VideoComponentDelegate
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.feed.delegates.IFeedFragment
import com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates.FeedEventDelegate
import com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.likes.api.LikesImportDelta
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.patcher.PromotionDialogFragment
import com.cyrorio.liketoknowit.productcard.RemoveProductCardCarouselEvent
import com.cyrorio.liketoknowit.publishers.FetchMorePublishers
import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel
import com.cyrorio.liketoknowit.publishers.PublisherViewModel
import com.cyrorio.liketoknowit.publishers.RecommendedPublishersViewModel
import com.cyrorio.liketoknowit.publishers.api.RecommendedProfilesDelta
import com.cyrorio.liketoknowit.publishers.api.RecommendedProfilesDeltaLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.ViewPoolDelegate
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.widgets.VerticalSpaceItemDecoration
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.squareup.otto.Subscribe
import kohii.v1.exoplayer.Kohii
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FollowingFragment : LtksFragment<FollowingAdapter>(), TabFragmentDelegate, LifeCycleDelegate,
    VideoComponentDelegate, ScrollToTopDelegate, KoinComponent, ViewPoolDelegate, IFeedFragment {

    /**
     * Resolved lazily from the Koin root scope, so this and recentlyShoppedProductsViewModel are
     * shared objects, not owned by this fragment.
     */
    private val videoManager: VideoManager by lazy { getKoin().scopeRegistry.rootScope.get() }

    private val recentlyShoppedProductsViewModel: RecentlyShoppedProductsViewModel by lazy { getKoin().scopeRegistry.rootScope.get() }

    /**
     * Falls back to the fragment itself before a view exists, because reading viewLifecycleOwner
     * without a view throws.
     */
    override fun getViewLifeCycleOwner(): LifecycleOwner {
        return if (view == null) {
            this
        } else viewLifecycleOwner
    }

    /**
     * lateinit, so onViewCreated throws UninitializedPropertyAccessException if setDelegates was
     * not called first.
     */
    private lateinit var feedEventDelegate: FeedEventDelegate
    /**
     * Rebuilt by createNewScrollListener on each addOnScrollListener call and dropped in
     * onDestroyView.
     */
    private var infiniteScrollListener: InfiniteScrollListener<FollowingAdapter>? = null
    /**
     * Gates fetchFeed: requests are skipped unless the fragment is between onAttach and onDetach.
     */
    private var isAttached = false
    /**
     * Makes initiateFetch one-shot for the life of this instance.
     */
    private var isFirstFetching = false
    /**
     * After the first onViewCreated, a later view recreation with no saved state skips fireEvents
     * and the promotion check.
     */
    private var isInstantiated = false
    private var kohiiIsActive = false
    /**
     * Set after the first activities response, success or not; the publisher observer loads more
     * activities only once this is true.
     */
    private var hasGottenMainActivities = false
    private var hasAlreadyAutoFollowed = false
    /**
     * Set for the span between onViewCreated and the next onResume, so that resume does not
     * reactivate video already activated during view creation.
     */
    private var justDidOnViewCreated = false
    private var _selectedLtkId: String? = null
    /**
     * Created once per fragment instance and kept across view recreations; it is released in
     * onDestroy.
     */
    private var kohii: Kohii? = null

    /**
     * The !! throws if the fragment is not attached to an activity.
     */
    override fun getLifeCycleActivity(): FragmentActivity {
        return activity!!
    }

    /**
     * Activity-scoped, so the result LiveData outlives this fragment's view; the two below are
     * scoped to the fragment.
     */
    private val recommendedPublishersViewModel: RecommendedPublishersViewModel by activityViewModels()
    private val ltksByPublisherViewModel: LtksByPublisherViewModel by viewModels()
    private val publisherViewModel: PublisherViewModel by viewModels()

    override val viewPool: RecyclerView.RecycledViewPool by lazy { RecyclerView.RecycledViewPool() }

    /**
     * The trailing callback jumps to the top only when the first visible row is near it: at
     * position 2 it scrolls, at position 10 it does nothing.
     */
    private val followingAdapter by lazy { FollowingAdapter(this, this, this, this, this, requireContext(), Glide.with(this), this, {
        if (firstVisibleItemPosition <= 3) {
            scrollToTop()
        }
    }) }

    val followingFragmentRecyclerView: RecyclerView?
        get() = recyclerView

    /**
     * Returns 0 when there is no view or layout manager. For an empty list the manager reports
     * RecyclerView.NO_POSITION (-1), which is passed through because it is not 0.
     */
    val firstVisibleItemPosition: Int
        get() {
            val npaLinearLayoutManager = view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager as NpaLinearLayoutManager?
            return if (npaLinearLayoutManager != null && npaLinearLayoutManager.findFirstVisibleItemPosition() != 0) {
                npaLinearLayoutManager.findFirstVisibleItemPosition()
            } else 0
        }

    override val trackingName: String
        get() = TRACKING_NAME

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return getRecyclerViewLayoutManager("MY_FEED_LAYOUT_MANAGER")
    }

    /**
     * Reads "see your feed" only when the adapter holds neither LTKs nor publishers; otherwise it
     * offers a refresh.
     */
    override fun getGotoButtonText(): String {
        return if (!adapter.hasLtks() && !adapter.hasPublishers()) getString(R.string.see_your_feed) else getString(R.string.refresh)
    }

    /**
     * Marks the fragment as attached so fetchFeed may run, and records this screen as the current
     * tracked view.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        isAttached = true
        ViewTracking.setCurrentView(trackingName)
    }

    override fun onDetach() {
        super.onDetach()
        isAttached = false
    }

    /**
     * Delegates to followingAdapter so both names refer to one instance.
     */
    override val adapter: FollowingAdapter by lazy { followingAdapter }

    override val layoutResourceId: Int?
        get() {
        return R.layout.fragment_following_layout
    }

    /**
     * The flag is set before super so that onResume, which follows, can see that the view was just
     * built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        justDidOnViewCreated = true

        super.onViewCreated(view, savedInstanceState)

        registerConnectionChange()

        initToolbar()

        // Runs on state restore or on the very first view creation only.
        if (savedInstanceState != null || !isInstantiated) {
            feedEventDelegate.fireEvents()
            checkModalPromotion()
        }

        setObservers()

        // addOnScrollListener clears existing listeners first, so calling it again after
        // initToolbar leaves a single infinite-scroll listener.
        addOnScrollListener() // for infinite scroll

        if (kohii == null) {
            kohii = videoManager.kohii(this)
        }

        // The new RecyclerView is registered with the video bucket on every view creation; the
        // result feeds componentIsActive.
        kohiiIsActive = videoManager.activateBucket(true,this, recyclerView)

        isInstantiated = true
    }

    override fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Video is paused and the bucket deactivated while the RecyclerView still exists.
     */
    override fun onDestroyView() {
        infiniteScrollListener = null
        setVisibility(false)
        super.onDestroyView()
    }

    /**
     * The recently-shopped observers use the activity as owner, so they stay registered after the
     * view is gone unless removed here.
     */
    override fun onDestroy() {
        videoManager.removeKohii(this)
        recentlyShoppedProductsViewModel.fetchResultSource.removeObservers(activity as BaseActivity)
        recentlyShoppedProductsViewModel.saveResultSource.removeObservers(activity as BaseActivity)
        super.onDestroy()
    }

    /**
     * Unregistering from the bus means onFetchMorePublishers only fires while the fragment is
     * resumed.
     */
    override fun onPause() {
        setVisibility(false)
        MainBus.sBus.unregister(this)
        super.onPause()
    }

    override fun onResume() {
        MainBus.sBus.register(this)
        // Video is resumed only when videoManager still points at this fragment as the visible
        // component.
        if (!justDidOnViewCreated && videoManager.visibleComponent == this) {
            setVisibility(true)
        }

        justDidOnViewCreated = false
        super.onResume()
    }

    fun setDelegates(delegate: FeedEventDelegate) {
        this.feedEventDelegate = delegate
    }

    /**
     * Returns early while a refresh is in progress, so repeated pulls do not stack requests;
     * otherwise it reloads from the top.
     */
    public override fun requestDataRefresh() {
        if (isRefreshing()) {
            return
        }
        super.requestDataRefresh()

        fetchFeed(true)
        hideGoToFeedButton()
    }

    override fun initToolbar() {
        if (context != null) {
            setListViewType()
        }
    }

    /**
     * Replaces the layout manager with a vertical NpaLinearLayoutManager, so
     * firstVisibleItemPosition and fetchLtksByRecommendedProfile find the type they expect.
     */
    private fun setListViewType() {
        val layoutManager = NpaLinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView?.let {
            it.layoutManager = layoutManager
        }

        // Drops the first decoration before adding a new one, so repeated calls do not stack
        // spacing when only one decoration is present.
        if ((recyclerView?.itemDecorationCount ?: 0) > 0) {
            recyclerView?.removeItemDecoration(recyclerView?.getItemDecorationAt(0)!!)
        }
        recyclerView?.let {
            // The predicate flags only the adapter's last position; for 12 items, position 11 gets
            // the end treatment.
            it.addItemDecoration(VerticalSpaceItemDecoration(resources
                .getDimensionPixelOffset(R.dimen.vertical_space_size), 130) { position: Int ->
                position == adapter.itemCount - 1
            })
        }
        recyclerView?.let {
            it.adapter = adapter
        }
        addOnScrollListener()
        // Restores the previously recorded scroll position after the adapter is reattached.
        smoothScrollToPosition(currentVisibleItemPosition)
    }

    private fun checkModalPromotion() {
        // Show Promotion Modal if necessary;
        val promotionObject = adapter.promotionObject
        // Shown only for type 1 promotions that AppConfig still allows for this uuid.
        if (promotionObject != null && promotionObject.type == 1
            && AppConfig.shouldShowPromotionModal(promotionObject.uuid)) {
            val promotionDialogFragment = PromotionDialogFragment.newInstance(promotionObject)
            val fragmentManager = requireActivity().supportFragmentManager
            promotionDialogFragment.show(fragmentManager, "PROMOTION_DIALOG_FRAGMENT")
        }
    }

    override fun addOnScrollListener() {
        recyclerView?.clearOnScrollListeners()
        createNewScrollListener()
        super.addOnScrollListener()
    }

    fun updateFeedRecentlyShoppedProduct(ltkWithProduct: LtkWithProduct) {
        adapter.updateFeedRecentlyShoppedProduct(ltkWithProduct)
    }

    private fun createNewScrollListener() {
        val layoutManager: RecyclerView.LayoutManager? = recyclerView?.layoutManager
        if (layoutManager != null) {
            // No listener is made when the RecyclerView has no layout manager yet.
            infiniteScrollListener = object : InfiniteScrollListener<FollowingAdapter>(
                layoutManager, adapter) {
                override fun shouldFetchMoreData(): Boolean {
                    // Paging stops once feedViewModel reports no further LTK pages.
                    return feedViewModel.areThereMoreLtks()
                }

                override fun onFetchMoreData() {
                    // false means append the next page, not reload from the top.
                    fetchFeed(false)

                    AmplitudeTrackingManager.logEvent("/scroll/feed")
                }
            }
            infiniteScrollListener?.let {
                recyclerView?.addOnScrollListener(it)
            }
        }
    }

    override fun wishForProduct(product: Product) {
        super.wishForProduct(product)
        // The server result comes back through wishSource and is applied to the adapter in
        // setObservers.
        wishCollectionViewModel.wishForProduct(product)
    }

    override fun unWishForProduct(product: Product) {
        super.unWishForProduct(product)
        wishCollectionViewModel.unWishForProduct(product)
    }

    /**
     * Most observers use viewLifecycleOwner, so they are dropped with the view and re-added on
     * each onViewCreated. The recently-shopped ones use the activity and are removed in onDestroy.
     */
    private fun setObservers() {
        recommendedPublishersViewModel.result.observe(viewLifecycleOwner, this::processFetchedRecommendationsLegacy)

        ltksByPublisherViewModel.resultSource.observe(viewLifecycleOwner) {
            it?.let {
                when (it.status) {
                    // Any non-success status is ignored here; only a success redraws the whole
                    // list.
                    ApiResponse.Status.SUCCESS -> adapter.notifyDataSetChanged()
                    else -> { }
                }
            }
        }

        ltksByPublisherViewModel.result.observe(viewLifecycleOwner) {
            it?.let {
                if (it.data != null && it.isSuccessful) {
                    if (isRefreshing()) {
                        onRefreshingStateChanged(false)
                    }
                    setPullRefreshLayoutEnabled()
                    // Stops the refresh indicator and re-enables pull-to-refresh before merging
                    // per-publisher LTKs into the adapter.
                    adapter.updateLtksByPublisher(it.data as List<Nothing>)
                }
            }
        }

        // Receives publishers requested by id after a likes import or a FetchMorePublishers event.
        publisherViewModel.result.observe(viewLifecycleOwner) {
            it?.let {
                if (it.data != null && it.isSuccessful) {
                    // Captured before the refresh state is cleared, so the adapter still learns
                    // whether this result followed a refresh.
                    val wasRefreshing = isRefreshing()
                    if (isRefreshing()) {
                        onRefreshingStateChanged(false)
                    }
                    setPullRefreshLayoutEnabled()
                    adapter.updatePublishers(it.data as List<Publisher>, wasRefreshing)
                    if (hasGottenMainActivities) {
                        // Posted to the RecyclerView's queue so the loading row is added after the
                        // current UI work finishes.
                        recyclerView?.post { adapter.startLoading()  }
                        feedViewModel.getActivities(true)?.observe(viewLifecycleOwner) { activities ->
                            activities?.let { activitiesResult ->
                                if (activitiesResult.data != null && activitiesResult.isSuccessful) {
                                    adapter.update(activitiesResult.data as MutableList<Nothing>, false)
                                    if (!feedViewModel.areThereMoreLtks()) {
                                        fetchRecommendedPublishers()
                                    }
                                }
                            }
                        } ?: fetchRecommendedPublishers()
                    }
                }
            }
        }

        wishCollectionViewModel.wishSource.observe(
            viewLifecycleOwner
        ) {
            if (it != null && it.data != null && it.isSuccessful) {
                adapter.wishForProduct(it.data.wishes)
            }
        }

        wishCollectionViewModel.unWishSource.observe(
            viewLifecycleOwner
        ) {
            if (it != null && it.data != null && it.isSuccessful) {
                adapter.unWishForProduct(it.data.wishes)
            }
        }

        // Observed with the activity as owner, which is why onDestroy removes these two
        // explicitly.
        recentlyShoppedProductsViewModel.fetchResultSource.observe(activity as BaseActivity) { products ->
            adapter.updateRecentlyShopped(products)
        }

        recentlyShoppedProductsViewModel.saveResultSource.observe(activity as BaseActivity) { ltkWithProduct ->
            Timber.d("shop: got saved result")
            updateFeedRecentlyShoppedProduct(ltkWithProduct)
        }
    }

    /**
     * Each scroll tells product card carousels to close and checks whether newly visible
     * recommended publishers need their LTKs.
     */
    override fun onRecyclerViewScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onRecyclerViewScrolled(recyclerView, dx, dy)
        MainBus.sBus.post(RemoveProductCardCarouselEvent())
        fetchLtksByRecommendedProfile()
    }

    private fun fetchLtksByRecommendedProfile() {
        val lastVisiblePosition: Int
        val firstVisiblePosition: Int
        // For a staggered grid only the first span's entry is used, e.g. first positions [4, 5]
        // and last [9, 8] give the range 4..9.
        if (recyclerView?.layoutManager is NpaStaggeredGridLayoutManager) {
            val layoutManager: NpaStaggeredGridLayoutManager? = recyclerView?.layoutManager as NpaStaggeredGridLayoutManager?

            val firstVisibleItemPositions = IntArray(layoutManager?.spanCount ?: 1)
            val lastVisibleItemPositions = IntArray(layoutManager?.spanCount ?: 1)
            val lastVisible: IntArray = layoutManager?.findLastVisibleItemPositions(lastVisibleItemPositions) ?: IntArray(0)
            val firstVisible: IntArray = layoutManager?.findFirstVisibleItemPositions(firstVisibleItemPositions) ?: IntArray(0)
            firstVisiblePosition = firstVisible[0]
            lastVisiblePosition = lastVisible[0]
        } else {
            if (recyclerView?.layoutManager == null || recyclerView?.layoutManager is NpaLinearLayoutManager) {
                val layoutManager: NpaLinearLayoutManager? = recyclerView?.layoutManager as NpaLinearLayoutManager?
                firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition()!!
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            } else {
                // Any other layout manager checks only position 0.
                firstVisiblePosition = 0
                lastVisiblePosition = 0
            }
        }
        // The range is inclusive. A publisher is fetched only if the adapter says it still needs
        // LTKs and the device is online, so re-scrolling does not repeat completed loads.
        for (position in firstVisiblePosition..lastVisiblePosition) {
            val recommendedPublisher = adapter.getRecommendedPublisherByPosition(position)
            if (recommendedPublisher != null && adapter.shouldFetchLtksForRecommendedPublisher(recommendedPublisher) && NetworkUtilities.isOnline) {
                ltksByPublisherViewModel.fetchLtksByPublisher(recommendedPublisher, adapter.recommendedPublisherLtksMap)
            }
        }
    }

    private fun fetchRecentlyShopped() {
        // Results arrive through fetchResultSource, observed in setObservers.
        recentlyShoppedProductsViewModel.fetchRecentlyShoppedProducts(this)
    }

    private fun fetchInfluencerCarousel() {
        recentlyShoppedProductsViewModel.fetchRecentlyShoppedProducts(this)
    }

    /**
     * isRefreshing true reloads from the top and also reloads recently shopped products; false
     * appends the next page.
     */
    fun fetchFeed(isRefreshing: Boolean) {
        if (!isAttached) {
            // If we've not attached to the context, bail because none of this will work.
            return
        }
        if (NetworkUtilities.isOnline) {
            if (!isRefreshing) {
                // The loading row appears only when paging; refreshes use the refresh indicator
                // instead.
                adapter.startLoading()
            }
            if (isRefreshing) {
                lifecycleScope.launch {
                    // The flag is flipped before the 3000 ms delay, so only the very first fetch
                    // waits and later refreshes request immediately.
                    if (AppConfig.isThisTheFirstTimeFetchingRecentlyShopped()) {
                        AppConfig.setThisIsTheFirstTimeFetchingRecentlyShopped()
                        delay(3000)
                    }
                    fetchInfluencerCarousel()
                    fetchRecentlyShopped()
                }

            }
            val liveData = feedViewModel.getActivities(isRefreshing)
            liveData?.observe(
                if (view != null) {
                    viewLifecycleOwner
                } else {
                    getLifeCycleOwner()
                }
            ) {
                // A successful non-empty page replaces or extends the list. When it was the last
                // page, recommendations are appended below it.
                if (it != null && it.data != null && it.isSuccessful && it.data is List<*> && (it.data as List<*>).isNotEmpty()) {
                    onRefreshingStateChanged(false)
                    adapter.update(it.data as List<Nothing>, isRefreshing)
                    if (!feedViewModel.areThereMoreLtks()) {
                        fetchRecommendedPublishers()
                    }
                } else {
                    // An empty or failed response while paging a list that already has LTKs moves
                    // on to recommendations.
                    if (adapter.hasLtks() && !isRefreshing) {
                        fetchRecommendedPublishers()
                    } else if (shouldAutoFollow()) {
                        importLikes()
                    } else {
                        fetchRecommendedPublishers()
                    }
                }
                // Set for any response, empty or failed, so later publisher results may load
                // activities.
                hasGottenMainActivities = true
            } ?: fetchRecommendedPublishers()
        }
    }

    private fun shouldAutoFollow(): Boolean {
        return false
    }

    /**
     * On reconnect, a refresh in progress is restarted from the top and otherwise the next page is
     * requested. On disconnect, the indicator just stops.
     */
    override fun onNetworkStateChanged(isConnected: Boolean) {
        super.onNetworkStateChanged(isConnected)
        if (isConnected) {
            if (isRefreshing()) {
                onRefreshingStateChanged(false)
                fetchFeed(true)
            } else {
                fetchFeed(false)
            }
        } else {
            onRefreshingStateChanged(false)
        }
    }

    override fun onLikesImported(apiResponse: ApiResponse<*>?) {
        // Null responses and statuses other than SUCCESS or ERROR are ignored.
        hasAlreadyAutoFollowed = true
        if (apiResponse != null) {
            when (apiResponse.status) {
                ApiResponse.Status.SUCCESS -> {
                    val likesImportDelta = apiResponse.data as LikesImportDelta?
                    if (likesImportDelta != null) {
                        // With zero imported publishers there is nothing to show, so
                        // recommendations are fetched. Without Instagram, the refresh indicator is
                        // also stopped and pull-to-refresh disabled first.
                        if (likesImportDelta.likesImport.publisherCount == 0) {
                            if (currentUser?.hasInstagram() == true) {
                                fetchRecommendedPublishers()
                            } else {
                                onRefreshingStateChanged(false)
                                setPullRefreshLayoutDisabled()
                                fetchRecommendedPublishers()
                            }
                        } else {
                            // Stores all imported ids in the adapter and requests only the next
                            // portion. The rest follow through FetchMorePublishers, and results
                            // arrive in the publisherViewModel observer.
                            adapter.updateProfileIds(likesImportDelta.likesImport.profileIds)
                            publisherViewModel.getPublishersById(adapter.nextPortionOfProfileIds, viewLifecycleOwner.lifecycleScope)
                        }
                    }
                }

                ApiResponse.Status.ERROR -> fetchRecommendedPublishers()

                else -> { }
            }
        }
    }

    /**
     * Does nothing offline. Otherwise it shows a loading row under existing LTKs, or the full
     * refresh indicator on an empty list, unless a refresh is already showing.
     */
    private fun fetchRecommendedPublishers() {
        if (NetworkUtilities.isOnline) {
            if (!isRefreshing()) {
                if (adapter.hasLtks()) {
                    recyclerView?.post { adapter.startLoading() }
                } else {
                    onRefreshingStateChanged(true)
                }
            }
            AmplitudeTrackingManager.recommendationsPanel()
            if (currentUser?.isLoggedIn() == true) {
                // Logged-in users go through the activity-scoped view model, whose result reaches
                // processFetchedRecommendationsLegacy via setObservers.
                recommendedPublishersViewModel.fetchRecommendedPublishers()
            } else {
                feedViewModel.fetchForYou(isRefreshing(), viewLifecycleOwner.lifecycleScope).observe(viewLifecycleOwner) {
                    processFetchedRecommendations(it)
                }
            }
        }
    }

    /**
     * Both response forms reduce to a publisher list. A failure or missing data only stops the
     * refresh indicator.
     */
    private fun processFetchedRecommendations(apiResponse: ApiResponse<RecommendedProfilesDelta>?) {
        if (apiResponse?.isSuccessful == true && apiResponse.data != null) {
            processFetchedRecommendations(apiResponse.data!!.publishers)
        } else {
            onRefreshingStateChanged(false)
        }
    }

    private fun processFetchedRecommendationsLegacy(apiResponse: ApiResponse<RecommendedProfilesDeltaLegacy>?) {
        if (apiResponse?.isSuccessful == true && apiResponse.data != null) {
            processFetchedRecommendations(apiResponse.data!!.publishers)
        } else {
            onRefreshingStateChanged(false)
        }
    }

    private fun processFetchedRecommendations(publishers: List<Publisher>) {
        // Captured before the refresh is cleared, so the adapter is told whether this list
        // followed a refresh.
        val wasRefreshing = isRefreshing()
        if (isRefreshing()) {
            onRefreshingStateChanged(false)
        }
        setPullRefreshLayoutEnabled()
        adapter.updateRecommendedPublishers(publishers, wasRefreshing)
        // Runs at once so visible recommended-publisher rows load without waiting for a scroll.
        fetchLtksByRecommendedProfile()
    }

    /**
     * Otto subscriber, delivered only while registered between onResume and onPause.
     */
    @Subscribe
    fun onFetchMorePublishers(event: FetchMorePublishers) {
        publisherViewModel.getPublishersById(adapter.nextPortionOfProfileIds, viewLifecycleOwner.lifecycleScope)
    }

    fun initiateFetch() {
        // Only the first call triggers a refresh; later calls are ignored.
        if (!isFirstFetching) {
            isFirstFetching = true
            requestDataRefresh()
        }
    }

    override fun setVisibility(isVisible: Boolean) {
        Timber.d("kohii-cons: internal: FollowingFragment visibility(${if (isVisible) "visible" else "invisible" })")
        // Visible activates the bucket, refreshes on-screen players and unmutes. Hidden
        // deactivates the bucket and pauses this fragment's players.
        if (isVisible) {
            kohiiIsActive = videoManager.activateBucket(true, this ,recyclerView)
            videoManager.refreshVisiblePlayers(recyclerView)
            videoManager.setVolume(muted = false)
        } else {
            kohiiIsActive = videoManager.activateBucket(false, this, recyclerView)
            videoManager.pause(this)
        }
    }

    /**
     * Only logs; back presses change no playback state here.
     */
    override fun notifyOnBackPressedToThisFragment() {
        Timber.d("kohii-cons: internal: FollowingFragment notifyComponent(), setVolume()")
    }

    override fun componentIsActive(): Boolean = kohiiIsActive

    /**
     * Kept in memory only; it is not saved to the instance state bundle.
     */
    override fun setSelectedLtkId(ltkId: String?) {
        _selectedLtkId = ltkId
    }

    override fun getSelectedLtkId(): String? {
        return _selectedLtkId
    }

    override fun getComponent(): Any = this

    override fun getLifeCycleFragment(): FollowingFragment = this

    override fun getLifeCycleOwner(): FollowingFragment {
        return this
    }

    companion object {
        const val TRACKING_NAME = "home-feed"

        /**
         * Attaches an empty arguments bundle, so arguments is non-null from creation.
         */
        fun newInstance(): FollowingFragment {
            val args = Bundle()
            val fragment = FollowingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
