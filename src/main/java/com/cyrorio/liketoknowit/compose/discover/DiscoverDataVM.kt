/*
 * Holds the state behind the Discover screen: the post grid, the For You tabs, the product
 * carousel, recommended creators, trending topics and bubbles, all as Compose state that the UI
 * reads. Construction starts separate background loads for bubbles, creators and topics and
 * subscribes to the main bus. It then loads the tabs, and once they arrive on the main scope it
 * picks a tab and calls fetchData(true). A tab change, whether from the user or from a tag deep
 * link, writes the selection, sets refreshData and replaces refreshKey1 to ask for a reload.
 * doneFetching then clears the loading flags and runs the one-time retry probes. Most loads run on
 * ioScope and hop to mainScope before writing state.
 */
package com.cyrorio.liketoknowit.compose.discover

import android.content.Context
import androidx.compose.runtime.snapshotFlow
import coil.Coil
import coil.request.ImageRequest
import kotlinx.coroutines.flow.distinctUntilChanged
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.braze.models.cards.Card
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.bubble.BubbleContent
import com.cyrorio.liketoknowit.compose.bubble.viewmodels.BaseBubbleVM
import com.cyrorio.liketoknowit.compose.composenavigation.viewmodels.interfaces.ICachedVM
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverFeedSelection
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverForYouTabSpec
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverForYouTabsLoader
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverTagDeepLinkEvent
import com.cyrorio.liketoknowit.compose.discoverv2.GenChatPromptSuggestion
import com.cyrorio.liketoknowit.compose.discoverv2.RecommendedCreatorsPostsLoader
import com.cyrorio.liketoknowit.compose.discoverv2.V2DiscoverForYouTabs
import com.cyrorio.liketoknowit.compose.discoverv2.fetchDiscoverTrendingTopics
import com.cyrorio.liketoknowit.compose.following.pagination.activitiesPagination
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingHeaderVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.squareup.otto.Subscribe

import common.ConfigSettings
import common.CoroutineScope
import common.api.Api

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Implements every screen, video, scroll, cache, fetch, follow and like interface itself, so one
 * object serves all of those callers; the FollowingViewModel delegate is built with this same
 * object.
 */
class DiscoverDataVM(val owner: LifecycleOwner, private val videoContentHostTab: String =
    TabScreen.Discover.name)
    : ITabScreen, IVideoContent, ScrollToTopDelegate, ICachedVM,
    IFetchDataVM, FollowPublisherDelegate, LikeLtkDelegate, KoinComponent {
    /**
     * Scrolls the shared gridState back to the first item from a launched coroutine on the main
     * scope, so this returns before the scroll has finished.
     */
    override fun scrollToTop(runWhenDone: () -> Unit) {
        CoroutineScope.mainScope.launch {
            gridState.scrollToItem(0)
        }
    }

    override fun onTabSelected() { }

    /**
     * Video playback state keyed by the host tab name, which defaults to the Discover tab.
     */
    override val videoContent = VideoContent(videoContentHostTab)

    val uiTrackingSection = "DiscoverScreen"

    lateinit var lifeCycleDelegate: LifeCycleDelegate

    val pagination = activitiesPagination()
    /**
     * The post loader whose Discover feed fetch fetchData runs on ioScope; its onRefresh is called
     * in init, reset and clear, and whenever fetchData is asked to clear the cached posts.
     */
    val fetchPosts = FetchPosts(true, true, true,
        owner = owner,
        createExactSimilar = true
    )
    /**
     * Posts in grid order; observeGridScroll reads it by position, and the placeholder and reveal
     * checks treat an empty list as no content yet. reset and fetchData(true) empty it.
     */
    val ltksWithPublisher = mutableStateListOf<LtkWithPublisher>()
    val delegate = FollowingViewModel(this, owner)
    /**
     * Header with the layout toggle; isGridLayout starts from the layout type stored under the
     * same "DISCOVER_LAYOUT_MANAGER" key that is passed as the first argument.
     */
    var followingHeaderState = FollowingHeaderVM(
        owner,
        "DISCOVER_LAYOUT_MANAGER",
        "/layout-toggle/discover",
        RsApplication.appContext.getString(R.string.discover),
        isGridLayout = mutableStateOf(
            LtksAdapterHelper.getLayoutManagerTypeByName("DISCOVER_LAYOUT_MANAGER") == 1
        ),
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(start = 10.dp, top = 12.dp, end = 10.dp, bottom = 10.dp)
    )
    /**
     * One grid state shared by scrollToTop and observeGridScroll, so both act on whatever grid the
     * screen binds to it.
     */
    val gridState = LazyStaggeredGridState()

    internal val likesViewModel: LikesViewModel by inject()
    internal val followerViewModel: FollowerViewModel by inject()

    /**
     * V2 Discover "For you" tabs. Starts with the fallback tab specs; default selection is the first tab.
     */
    val v2DiscoverForYouTabs = mutableStateOf(V2DiscoverForYouTabs.orderedFallbackTabSpecs(RsApplication.appContext))
    /**
     * Starts as the first fallback tab's selection, or GlobalFeatured when the fallback list is
     * empty; v2DiscoverSelectedTabIndex is kept beside it, and every tab change writes both.
     */
    val discoverFeedSelection = mutableStateOf(v2DiscoverForYouTabs.value.firstOrNull()?.selection ?: DiscoverFeedSelection.GlobalFeatured)
    val v2DiscoverSelectedTabIndex = mutableStateOf(0)
    /**
     * Written by fetchProductDetailsForCarousel once product details are filled in; reset empties
     * it.
     */
    val v2DiscoverProductsYouMightLike = mutableStateOf<List<Pair<Product, LtkWithPublisher>>>(emptyList())
    val v2DiscoverRecommendedCreators = mutableStateOf<List<CreatorWithPosts>>(emptyList())
    val v2DiscoverTrendingTopics = mutableStateOf<List<Card>>(emptyList())
    val v2DiscoverGenChatPrompts = mutableStateOf<List<GenChatPromptSuggestion>>(emptyList())
    var bubbles = mutableStateOf(emptyList<BaseBubbleVM>())

    val testTag: String = "discoverPage"

    internal val publishersRepository: PublishersRepository by inject()

    private val disposables = CompositeDisposable()

    override var stopComposition = mutableStateOf(false)
    /**
     * Replaced with a fresh random UUID whenever a reload is wanted; a new value together with
     * refreshData set is how tab changes request a reload.
     */
    override val refreshKey1 = mutableStateOf(UUID.randomUUID().toString())
    var oldRefreshKey1: String? = refreshKey1.value
    val isRefresh = mutableStateOf(false)
    val isLoadingMore = mutableStateOf(false)

    /**
     * Set true when an online fetch starts and false in doneFetching; the state object itself is
     * also handed to fetchDiscoverFeed.
     */
    private val fetchPostsInProgress = mutableStateOf(false)
    val isInitialDiscoverRevealComplete = mutableStateOf(false)

    /**
     * Raised when a tab change starts a reload and lowered only in doneFetching.
     */
    val isV2DiscoverInternalTabRefresh = mutableStateOf(false)
    /** Loading spinner shown during internal tab refresh. */
    val isV2DiscoverInternalTabLoading = mutableStateOf(false)

    /**
     * True until a fetch completes, then set again by each tab change so the next refreshKey1
     * change reloads; isInitialDiscoverRevealContentReady reads it.
     */
    var refreshData = true
    var staticLoaderState = LoaderVM(loaderSize = 45.dp)
    /**
     * Visibility and playing are both bound to isV2DiscoverInternalTabLoading, so
     * selectV2DiscoverForYouTab shows this loader and doneFetching hides it without touching the
     * loader itself.
     */
    var internalTabLoaderState = LoaderVM(
        alignment = Alignment.Center,
        isLoaderVisible = isV2DiscoverInternalTabLoading,
        isPlaying = isV2DiscoverInternalTabLoading,
        loaderSize = 48.dp,
    )
    /**
     * Bound to isRefresh the same way, so it shows exactly while isRefresh is true.
     */
    var refreshLoaderState = LoaderVM(alignment = Alignment.TopCenter,
        isLoaderVisible = isRefresh, isPlaying = isRefresh, loaderSize = 45.dp)

    /**
     * One-shot guards for doneFetching: the should flags record that a retry is wanted, and the
     * hasRun flags make each retry happen at most once per instance.
     */
    internal var feedHasCompletedAtLeastOnce = false
    internal var hasRunCreatorsProbeAfterEmptyEnrichment = false
    private var hasRunFallbackProbeAfterFeedSuccess = false
    internal var shouldProbeForYouTabsAfterFallbackInit = false
    internal var shouldProbeRecommendedCreatorsAfterEmptyEnrichment = false

    private val api: Api by inject()

    /**
     * The tab load is applied on the main scope before fetchData(true), so the first feed request
     * uses the loaded tab rather than the fallback one.
     */
    init {
        initialize()
        fetchRecommendedCreators()
        fetchTrendingTopics()
        registerMainBus()
        CoroutineScope.ioScope.launch {
            val tabs = DiscoverForYouTabsLoader.load()
            CoroutineScope.mainScope.launch {
                v2DiscoverForYouTabs.value = tabs
                // An empty load keeps GlobalFeatured, marks the tabs for one retry in
                // doneFetching, and stashes a first-tab request that replaces any tag stashed
                // earlier.
                if (tabs.isEmpty()) {
                    shouldProbeForYouTabsAfterFallbackInit = true
                    discoverFeedSelection.value = DiscoverFeedSelection.GlobalFeatured
                    v2DiscoverSelectedTabIndex.value = 0
                    stashDeepLinkTagOrFirstTab(null)
                } else {
                    // If a tag deep link arrived before the (async) tab fetch completed, navigate to that
                    // tab instead of resetting to the first one.
                    val pending = consumePendingDeepLinkTabIndex(tabs)
                    // consumePendingDeepLinkTabIndex gives -1 when nothing is pending or the tag
                    // matches no tab, so this falls back to index 0.
                    val idx = if (pending in tabs.indices) pending else 0
                    discoverFeedSelection.value = tabs[idx].selection
                    v2DiscoverSelectedTabIndex.value = idx
                }
                fetchPosts.onRefresh()
                fetchData(true)
            }
        }
    }

    /**
     * Subscribes this VM to the main bus.
     */
    private fun registerMainBus() {
        // A registration that throws IllegalArgumentException is swallowed so construction
        // continues; the VM then receives no deep link events.
        try {
            MainBus.sBus.register(this)
        } catch (_: IllegalArgumentException) {
            // Registration is best effort.
        }
    }

    /**
     * Bus handler for tag deep links. A first-tab request wins; with no tabs yet the tag is
     * stashed for consumePendingDeepLinkTabIndex; a tag matching no tab (index -1) leaves the
     * current tab as it is.
     */
    @Subscribe
    fun onDiscoverTagDeepLink(event: DiscoverTagDeepLinkEvent) {
        if (event.fallbackToFirstTab) {
            selectFirstV2DiscoverForYouTab()
            return
        }
        val tabs = v2DiscoverForYouTabs.value
        if (tabs.isEmpty()) {
            stashDeepLinkTagOrFirstTab(event.tagId)
            return
        }
        val target = resolveDeepLinkTabIndex(tabs, event.tagId)
        if (target >= 0) {
            selectV2DiscoverForYouTab(target)
        }
    }

    /**
     * With no tabs yet, it sets the pending flag so the next consumePendingDeepLinkTabIndex
     * returns index 0. Unlike selectV2DiscoverForYouTab, it logs no tag change and raises no
     * internal tab spinner.
     */
    private fun selectFirstV2DiscoverForYouTab() {
        val first = v2DiscoverForYouTabs.value.firstOrNull()
        if (first == null) {
            pendingDeepLinkFallbackToFirstTab = true
            return
        }
        // Reload unless the first tab is already showing content.
        val needsRefresh = !(discoverFeedSelection.value == first.selection && ltksWithPublisher.isNotEmpty())
        discoverFeedSelection.value = first.selection
        v2DiscoverSelectedTabIndex.value = 0
        if (needsRefresh) {
            refreshData = true
            refreshKey1.value = UUID.randomUUID().toString()
        }
    }

    val scrollToTopRequested = mutableStateOf(false)

    fun markInitialDiscoverRevealComplete() {
        isInitialDiscoverRevealComplete.value = true
    }

    fun shouldShowV2DiscoverInternalTabPlaceholder(): Boolean {
        return ltksWithPublisher.isEmpty()
    }

    /**
     * True once the reveal has run, as soon as any post exists, or when no fetch is pending or
     * running. An empty feed that has finished loading therefore also counts as ready.
     */
    fun isInitialDiscoverRevealContentReady(): Boolean {
        return isInitialDiscoverRevealComplete.value ||
            ltksWithPublisher.isNotEmpty() ||
            (
                !refreshData &&
                    !isRefresh.value &&
                    !fetchPostsInProgress.value &&
                    !isLoadingMore.value
            )
    }

    /**
     * Puts the screen back on the first tab with an empty grid and carousel, and reloads bubbles;
     * it starts no feed fetch itself.
     */
    override fun reset() {
        discoverFeedSelection.value = v2DiscoverForYouTabs.value.firstOrNull()?.selection
            ?: DiscoverFeedSelection.GlobalFeatured
        v2DiscoverSelectedTabIndex.value = 0
        v2DiscoverProductsYouMightLike.value = emptyList()
        initialize()
        pagination.init.invoke()
        fetchPosts.onRefresh()
        ltksWithPublisher.clear()
    }

    /**
     * Out-of-range indexes and the tab already selected are ignored, so tapping the current tab
     * neither logs nor reloads. The change is logged with the previous tab's label, or an empty
     * string when there is none. The spinner and refresh flags then stay up until doneFetching.
     */
    fun selectV2DiscoverForYouTab(tabIndex: Int) {
        val spec = v2DiscoverForYouTabs.value.getOrNull(tabIndex) ?: return
        if (discoverFeedSelection.value == spec.selection) return

        val previousIdx = v2DiscoverSelectedTabIndex.value
        val previousLabel = v2DiscoverForYouTabs.value.getOrNull(previousIdx)?.label
        Eventing.logDiscoverTagChange(previousLabel ?: "", spec.label, tabIndex)

        discoverFeedSelection.value = spec.selection
        v2DiscoverSelectedTabIndex.value = tabIndex
        isV2DiscoverInternalTabRefresh.value = true
        isV2DiscoverInternalTabLoading.value = true
        refreshData = true
        refreshKey1.value = UUID.randomUUID().toString()
    }

    /**
     * Hands over a stashed deep link once. A pending first-tab request returns 0, or -1 with no
     * tabs, and discards any tag. Otherwise the tag is cleared and resolved, giving -1 when
     * nothing was stashed or nothing matches.
     */
    internal fun consumePendingDeepLinkTabIndex(tabs: List<DiscoverForYouTabSpec>): Int {
        if (pendingDeepLinkFallbackToFirstTab) {
            pendingDeepLinkFallbackToFirstTab = false
            pendingDeepLinkTagId = null
            return tabs.indices.firstOrNull() ?: -1
        }
        val tagId = pendingDeepLinkTagId ?: return -1
        pendingDeepLinkTagId = null
        return resolveDeepLinkTabIndex(tabs, tagId)
    }

    private fun initialize() {
        // Loads bubbles on ioScope and mirrors them into ConfigSettings.bubbles, replacing that
        // list's previous contents.
        CoroutineScope.ioScope.launch {
            bubbles.value = BubbleContent.returnBubbleVMsFromPresentationService(
                bubbleVersion = "1.000",
                preStage = IsFeatureFlag.addPreStageHeaderForPresentationService())
            ConfigSettings.bubbles.clear()
            ConfigSettings.bubbles.addAll(bubbles.value)
        }
    }

    internal fun fetchRecommendedCreators() {
        // The whole chain is skipped if the repository returns null. Up to
        // RECOMMENDED_CREATORS_LIMIT creators are first shown as loading skeletons and are then
        // replaced by the enriched list. Errors are only logged, and the subscription is kept in
        // disposables.
        publishersRepository.fetchRecommendedCreators()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ publishers ->
                val limited = publishers.take(RECOMMENDED_CREATORS_LIMIT)
                v2DiscoverRecommendedCreators.value = limited.map { publisher ->
                    CreatorWithPosts(
                        publisher,
                        emptyList(),
                        isLoading = true // Skeleton loading state
                    )
                }
                // Fetch posts and stats for each creator asynchronously
                fetchCreatorPostsAndStats(limited)
            }, { throwable ->
                Timber.e(throwable, "Failed to fetch recommended creators")
            })
            ?.let { disposables.add(it) }
    }

    /**
     * Fetches posts and stats for recommended creators.
     */
    private fun fetchCreatorPostsAndStats(publishers: List<Publisher>) {
        CoroutineScope.ioScope.launch {
            val enrichedCreators = RecommendedCreatorsPostsLoader.enrichWithPostsAndStats(
                api = api,
                publishers = publishers,
            )

            CoroutineScope.mainScope.launch {
                // Enrichment that returns nothing for a non-empty input asks doneFetching to
                // refetch the creators once; the list is still replaced, so the skeletons go away
                // either way.
                if (enrichedCreators.isEmpty() && publishers.isNotEmpty()) {
                    shouldProbeRecommendedCreatorsAfterEmptyEnrichment = true
                }
                v2DiscoverRecommendedCreators.value = enrichedCreators
            }
        }
    }

    private fun fetchTrendingTopics() {
        // Runs once at construction; the topics are written on the main scope.
        CoroutineScope.ioScope.launch {
            val topics = fetchDiscoverTrendingTopics()
            CoroutineScope.mainScope.launch {
                v2DiscoverTrendingTopics.value = topics
            }
        }
    }

    /**
     * Resets only the post loader; ltksWithPublisher is left as it is.
     */
    fun clear() {
        fetchPosts.onRefresh()
    }

    /**
     * Called on the main scope when a feed fetch ends, including after an error or while offline.
     * If init found no tabs, the tab load is retried once, and the retried list is adopted only
     * when non-empty, together with any stashed deep link. Creators are refetched once if
     * enrichment came back empty. Every loading flag and the static loader are then cleared.
     */
    internal fun doneFetching() {
        feedHasCompletedAtLeastOnce = true
        if (!hasRunFallbackProbeAfterFeedSuccess && shouldProbeForYouTabsAfterFallbackInit) {
            hasRunFallbackProbeAfterFeedSuccess = true
            CoroutineScope.ioScope.launch {
                val tabs = DiscoverForYouTabsLoader.load()
                CoroutineScope.mainScope.launch {
                    if (tabs.isNotEmpty()) {
                        v2DiscoverForYouTabs.value = tabs
                        val pending = consumePendingDeepLinkTabIndex(tabs)
                        // selectV2DiscoverForYouTab ignores a tab whose selection is already
                        // current, so a pending first tab that is already showing changes nothing.
                        if (pending in tabs.indices) {
                            selectV2DiscoverForYouTab(pending)
                        }
                    }
                }
            }
        }
        if (!hasRunCreatorsProbeAfterEmptyEnrichment && shouldProbeRecommendedCreatorsAfterEmptyEnrichment) {
            hasRunCreatorsProbeAfterEmptyEnrichment = true
            shouldProbeRecommendedCreatorsAfterEmptyEnrichment = false
            fetchRecommendedCreators()
        }

        refreshData = false
        isV2DiscoverInternalTabRefresh.value = false
        isV2DiscoverInternalTabLoading.value = false

        isRefresh.value = false
        isLoadingMore.value = false
        fetchPostsInProgress.value = false
        staticLoaderState.isLoaderVisible.value = false
    }

    /**
     * With shouldClearCachedLtks the grid is emptied and the loader reset before the new fetch;
     * without it the current posts stay in place.
     */
    fun fetchData(shouldClearCachedLtks: Boolean) {
        if (shouldClearCachedLtks) {
            ltksWithPublisher.clear()
            fetchPosts.onRefresh()
        }

        // When the feed is done, the posts loaded so far are listed, the product carousel is rebuilt
        // from them, and only then is the fetch marked done.
        val runWhenDone = notify {
            CoroutineScope.mainScope.launch {
                notifyDelegateLtks()
            }
        }
        // Offline, no request is made, and doneFetching clears the loading state straight away on
        // the main scope.
        if (NetworkUtilities.isOnlineOrToast()) {
            fetchPostsInProgress.value = true
            CoroutineScope.ioScope.launch {
                try {
                    fetchPosts.fetchDiscoverFeed(fetchPostsInProgress, runWhenDone, discoverFeedSelection.value)
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (throwable: Exception) {
                    Timber.e(throwable, "Discover pagination fetch failed")
                    CoroutineScope.mainScope.launch {
                        doneFetching()
                    }
                }
            }
        }
        else {
            CoroutineScope.mainScope.launch {
                isLoadingMore.value = false
                doneFetching()
            }
        }
    }

    override fun fetchData(owner: LifecycleOwner, notifyDelegate: NotifyDelegate, keyData: KeyData?) {
        // Intentionally empty.
    }

    /**
     * Follow and unfollow calls run in the owner's lifecycle scope.
     */
    override fun getFollowLifeCycleScope(): kotlinx.coroutines.CoroutineScope =
        owner.lifecycleScope

    override fun followPublisher(publisher: Publisher, page: String?, lifeCycleScope: kotlinx.coroutines.CoroutineScope, runWhenDone: (Boolean) -> Unit) {
        followerViewModel.followPublisher(publisher, lifeCycleScope, runWhenDone = runWhenDone)
    }

    override fun unfollowPublisher(publisher: Publisher, page: String?, lifeCycleScope: kotlinx.coroutines.CoroutineScope, runWhenDone: (Boolean) -> Unit) {
        followerViewModel.unfollowPublisher(publisher, lifeCycleScope, runWhenDone = runWhenDone)
    }

    /**
     * A timestamp of 0 is passed on unchanged. The like event is tracked only for a successful
     * response, and runWhenDone gets false for a failed or null response.
     */
    override fun likeLtk(ltkWithPublisher: LtkWithPublisher, likedSource: LikedSource, isDoubleTap: Boolean, runWhenDone: (Boolean) -> Unit) {
        val apiResponseLiveData = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(owner.lifecycleScope)
        val liveData = likesViewModel.likeLtk(
            ltkWithPublisher = ltkWithPublisher,
            result = apiResponseLiveData,
            timestamp = 0
        )
        liveData?.observe(owner) { apiResponse ->
            if (apiResponse != null && apiResponse.isSuccessful) {
                EventTrackingManager.like(ltkWithPublisher, likedSource, isDoubleTap)
            }
            runWhenDone.invoke(apiResponse?.isSuccessful ?: false)
        }
    }

    /**
     * Works like likeLtk but tracks no event.
     */
    override fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, runWhenDone: (Boolean) -> Unit) {
        val apiResponseLiveData = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(owner.lifecycleScope)
        val liveData = likesViewModel.unlikeLtk(
            ltkWithPublisher = ltkWithPublisher,
            result = apiResponseLiveData
        )
        liveData?.observe(owner) { apiResponse ->
            runWhenDone.invoke(apiResponse?.isSuccessful ?: false)
        }
    }

    /**
     * Fetches product details for products that don't have them, then refreshes the carousel.
     */
    internal fun fetchProductDetailsForCarousel(carousel: List<Pair<Product, LtkWithPublisher>>) {
        // Example: among five carousel products, two lack details and share productDetailsId a,
        // and one lacks details with id b; a single request is made for [a, b]. The details are
        // assigned onto those same Product objects and the list is republished. When nothing is
        // missing, it only logs each product's URLs.
        val allProducts = carousel.map { it.first }
        val productsNeedingDetails = allProducts.filter {
            it.productDetails == null && !it.productDetailsId.isNullOrBlank()
        }

        Timber.d("NewDiscover: productsNeedingDetails=${productsNeedingDetails.size}, total carousel=${carousel.size}")

        if (productsNeedingDetails.isEmpty()) {
            Timber.d("NewDiscover: No products need details, logging existing URLs")
            carousel.forEachIndexed { idx, (product, _) ->
                Timber.d("NewDiscover: Product[$idx] id=${product.id}, productDetailsId=${product.productDetailsId}, productDetails?.imageUrl=${product.productDetails?.imageUrl}, product.imageUrl=${product.imageUrl}")
            }
            return
        }

        val productDetailsIds = productsNeedingDetails.mapNotNull { it.productDetailsId }.distinct()
        Timber.d("NewDiscover: Fetching ${productDetailsIds.size} product details IDs: $productDetailsIds")

        if (productDetailsIds.isEmpty()) return

        CoroutineScope.ioScope.launch {
            val detailsById = api.getProductDetails(productDetailsIds).associateBy { it.id }
            // A product whose id got no details keeps its current values, and the pairs keep their
            // original order.
            val updated = carousel.map { (product, ltk) ->
                product.productDetailsId?.let { detailsById[it] }?.let { product.productDetails = it }
                product to ltk
            }
            CoroutineScope.mainScope.launch {
                v2DiscoverProductsYouMightLike.value = updated
            }
        }
    }

    /**
     * The pending deep link fields live here, so every DiscoverDataVM instance shares them until
     * one consumes them.
     */
    companion object {
        const val TRACKING_NAME = "discover"

        /** Tag from a deep link that arrived before the tabs were available; consumed once. */
        @JvmStatic
        internal var pendingDeepLinkTagId: String? = null

        /** Whether the first tab should be selected once the tabs are available; consumed on next tab resolve. */
        @JvmStatic
        internal var pendingDeepLinkFallbackToFirstTab: Boolean = false

        /** Max products shown in V2 Discover For You grid. */
        private const val V2_DISCOVER_PRODUCTS_MAX = 20

        /** Max creators shown in V2 Discover recommended creators section. */
        private const val RECOMMENDED_CREATORS_LIMIT = 10

        /**
         * Builds up to [V2_DISCOVER_PRODUCTS_MAX] products from the feed, deduped by product id,
         * each paired with its source post.
         */
        internal fun buildV2DiscoverProductsCarousel(
            ltks: List<LtkWithPublisher>
        ): List<Pair<Product, LtkWithPublisher>> {
            // Example: post A with products p1 and p2, and post B with p2, a blank id and p3, give
            // [p1 with A, p2 with A, p3 with B]. The repeated p2 keeps its first post and the
            // blank id is skipped. Posts with no product list are skipped, and the loop returns as
            // soon as 20 entries exist.
            val result = mutableListOf<Pair<Product, LtkWithPublisher>>()
            val seenProductIds = HashSet<String>()
            for (ltkWithPublisher in ltks) {
                val products = ltkWithPublisher.products ?: continue
                for (product in products) {
                    if (product.id.isBlank()) continue
                    if (seenProductIds.add(product.id)) {
                        result.add(product to ltkWithPublisher)
                        if (result.size >= V2_DISCOVER_PRODUCTS_MAX) return result
                    }
                }
            }
            return result
        }

        /** Remembers a deep link tag, or the first tab when the tag is blank, until the tabs are available. */
        @JvmStatic
        internal fun stashDeepLinkTagOrFirstTab(tagId: String?) {
            // A null or blank tag stashes a first-tab request instead; after this call only one of
            // the two fields holds a request.
            val trimmed = tagId?.takeIf { it.isNotBlank() }
            pendingDeepLinkTagId = trimmed
            pendingDeepLinkFallbackToFirstTab = trimmed == null
        }

        /**
         * Resolves a Discover tag (e.g. "beauty_soothing", "#beauty_soothing",
         * or a hashtag "ltk…") to the For You tab index showing that content. Returns -1 when
         * no tab matches. Matching is case-insensitive and ignores separator characters.
         */
        @JvmStatic
        internal fun resolveDeepLinkTabIndex(tabs: List<DiscoverForYouTabSpec>, tagId: String): Int {
            val normalized = tagId.trim().lowercase()
            if (normalized.isEmpty()) return -1

            // Example: "#Beauty_Soothing" lowercases to "#beauty_soothing". Nothing matches it
            // exactly, but with non-alphanumerics removed it becomes "beautysoothing", which
            // equals the label "Beauty Soothing" stripped the same way. "ltkhome" is tried whole
            // first and then as "home"; a bare "ltk" is not stripped, because the length must
            // exceed 3.
            indexOfMatchingTab(tabs, normalized).let { if (it >= 0) return it }
            if (normalized.startsWith("ltk") && normalized.length > 3) {
                return indexOfMatchingTab(tabs, normalized.removePrefix("ltk"))
            }
            return -1
        }

        /**
         * Tabs are checked in order, and the first match wins. A tab matches when the lowercase
         * tag equals the lowercase label, the label with spaces turned into underscores or
         * hyphens, or the hashtag slug. Failing that, if the tag has any letters or digits, the
         * same comparison is made with non-alphanumerics removed from both sides.
         */
        private fun indexOfMatchingTab(tabs: List<DiscoverForYouTabSpec>, tagId: String): Int {
            val normalized = tagId.replace(NON_ALPHANUM, "")
            tabs.forEachIndexed { idx, spec ->
                val label = spec.label.lowercase()
                val slug = (spec.selection as? DiscoverFeedSelection.Hashtag)
                    ?.slugSansHash?.lowercase()
                if (label == tagId ||
                    label.replace(" ", "_") == tagId ||
                    label.replace(" ", "-") == tagId ||
                    slug == tagId
                ) return idx
                if (normalized.isNotEmpty() && label.replace(NON_ALPHANUM, "") == normalized) {
                    return idx
                }
                if (normalized.isNotEmpty() && slug?.replace(NON_ALPHANUM, "") == normalized) {
                    return idx
                }
            }
            return -1
        }

        /**
         * Applied only to lowercased text, so uppercase letters need no range here.
         */
        private val NON_ALPHANUM = Regex("[^a-z0-9]")
    }

    /**
     * Follows the grid's scroll and warms Coil's cache with the hero images of the next posts
     * below the last visible item, so they show at once when they scroll in.
     */
    suspend fun observeGridScroll(context: Context) {
        // Suspends while collecting, so it runs until the calling coroutine is cancelled. Example:
        // a last visible index of 9 warms posts 10 to 15; with nothing laid out the index is -1,
        // and the first six posts are warmed. Repeated indexes are skipped, posts with no or a
        // blank hero image are skipped, and the list is copied before slicing.
        val imageLoader = Coil.imageLoader(context)
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .distinctUntilChanged()
            .collect { lastVisibleIndex ->
                ltksWithPublisher.toList()
                    .drop(lastVisibleIndex + 1)
                    .take(6)
                    .mapNotNull { it.ltk.heroImage?.takeIf(String::isNotBlank) }
                    .forEach { url -> imageLoader.enqueue(ImageRequest.Builder(context).data(url).build()) }
            }
    }
}
