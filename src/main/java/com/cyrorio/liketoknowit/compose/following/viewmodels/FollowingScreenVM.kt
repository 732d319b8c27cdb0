/*
 * Backs the home feed screen: it keeps the row of feed segments (Following, Recommended, interest
 * chips and Edit), points the activities fetcher at the selected segment's feed, and swaps feeds
 * on tab switches through a small per-tab snapshot cache aged by fetch timestamps. Interest chips
 * are loaded from the repository, merged with ids persisted in shared preferences, refreshed under
 * a lock-guarded throttle and edited in place by Curate changes. fetchData drives the load of
 * banners, carousels and the activities feed, while a polling spinner timeout, a no-data watchdog
 * and a forced-refresh path clear or retry the loading state. The top-level functions at the end
 * hold the pure decision rules (initial segment, cache action, eviction, refresh throttling,
 * spinner deadlines), and the view model calls them with its live state.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.banner.viewmodels.BaseBannerVM
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BrandBreakerVM
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.breakers.CreatorRecsBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.TrendingProductsBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.VideoRecsBreakerVM
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.FollowingSearchVM
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.discover.LtksAdapterHelper
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.startup.debug.ColdLaunchTrace
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.UUID
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.compose.following.followingFeedLazyGridItemCount
import common.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.os.SystemClock
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.HomeFeedUiComponentSource
import com.cyrorio.liketoknowit.compose.following.hasNoDynamicInterestChips
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import models.PostV3
import com.cyrorio.liketoknowit.compose.following.InterestTranslationStore
import java.util.concurrent.CancellationException
import models.interests.Interest
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.compose.curate.CurateChange
import com.cyrorio.liketoknowit.compose.curate.CurateChangeBus
import com.cyrorio.liketoknowit.compose.following.hasBlankInterestTitle
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import org.json.JSONArray
import com.cyrorio.liketoknowit.app.memory.FullBleedVideoPresence
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import org.json.JSONObject
import timber.log.Timber
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import com.cyrorio.liketoknowit.compose.following.interfaces.IFollowingType
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.compose.following.SalesBannerUiModel
import com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels.GiftGuideBannerVM
import com.cyrorio.liketoknowit.hashtags.giftguides.shopnowbanner.GiftGuideBannerView
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.following.toSalesBannerUiModel
import android.content.Intent
import com.braze.models.cards.Card
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.publisher_flow.InfluencerActivity
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.StartWPFEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import models.SalesBannerSnapshot
import common.Repo
import com.cyrorio.liketoknowit.compose.following.reactions.PostReactionVM
import com.cyrorio.liketoknowit.compose.following.fetchRecommendedIfNeeded
import com.cyrorio.liketoknowit.video.cache.LtkVideoPreloadManager
import com.cyrorio.liketoknowit.compose.following.viewmodels.refreshAuth0 as refreshAuth0Action

/**
 * Every collaborator has a default built from owner, so the screen can be created with only a
 * LifecycleOwner. The header's isGridLayout starts true only when the stored layout manager type
 * for the feed is 1. The fetchers and banners are vars because clear replaces them with fresh
 * instances.
 */
class FollowingScreenVM(
    val owner: LifecycleOwner,
    var bannerVM: BaseBannerVM = BaseBannerVM("", "") {},
    var salesBannerVMs: List<BaseBannerVM> = emptyList(),
    var activitiesFetcher: ActivitiesFetcher = ActivitiesFetcher(owner),
    var influencerFetcher: InfluencerCarouselFetcher = InfluencerCarouselFetcher(owner),
    var recentlyShoppedFetcher: RecentlyShoppedFetcher = RecentlyShoppedFetcher(owner),
    var recommendedFetcher: RecommendedFetcher = RecommendedFetcher(owner),
    var followingHeaderVM: FollowingHeaderVM = FollowingHeaderVM(
        owner = owner,
        manager = "MY_FEED_LAYOUT_MANAGER",
        layout = "/layout-toggle/feed",
        isGridLayout = mutableStateOf(LtksAdapterHelper.getLayoutManagerTypeByName("MY_FEED_LAYOUT_MANAGER") == 1)
    )
) : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen, ScrollToTopDelegate, WishForProductDelegate, KoinComponent {

    private var component: Any? = null
    // Set by observeConnectivityForInterestTranslations, and unregistered and nulled when the
    // owner's lifecycle is destroyed.
    private var connectionChangeSubscriber: ConnectionChangeSubscriber? = null
    // Set once loadHomeInterestSegmentsIfNeeded launches the first interest load, and reset to
    // false when a fetch returns no data so that a later call, for example on reconnect, can try
    // again. It is volatile because the IO coroutine may reset it while other callers read it.
    @Volatile
    private var didLoadInterestSegments: Boolean = false
    // The PostEngagementTracker.completedFlushCount recorded at the last interest fetch that
    // returned data. A higher current count means there was new engagement, which is required for
    // a refresh when chips are present.
    private var engagementFlushCountAtLastHomeInterestCheck: Int = 0
    // The startup or forced fetch coroutine. It is cancelled by resetRefresh, by the no-data
    // watchdog before it forces a refresh, and by the 30-second spinner give-up.
    private var fetchJob: Job? = null
    @Volatile
    private var forYouConfirmedEmptyAutoRetried: Boolean = false
    // The current timer from armForYouEmptyStateGrace. An ending job clears the settling flag only
    // while it is still this field's value, so an older timer cannot cut a newer one short.
    var forYouEmptyStateGraceJob: Job? = null
    // Counts the forced refreshes started by watchForNoData. At 20 the watchdog stops scheduling,
    // and resetRefresh sets the count back to 0.
    var forcedRefreshTries: Int = 0
    // When non-null, anySourceHasData returns this predicate's result instead of reading the real
    // sources.
    private var hasDataSourceForTest: (() -> Boolean)? = null
    // Retries already spent on a response that had data but no interests. It is reset to 0 once a
    // non-empty merged list arrives.
    private var homeInterestEmptyRetryCount: Int = 0
    @Volatile
    private var homeInterestRefreshInFlight: Boolean = false
    @Volatile
    var interestRecoveryInFlight: Boolean = false
    // True while fetchActivities waits for activitiesFetcher, and a call made meanwhile only sets
    // pendingFetchActivities. Several callers set it to false just before calling fetchActivities
    // so that their fetch is not queued.
    private var isFetchingActivities: Boolean = false
    // The elapsedRealtime of the last interest fetch that returned data. The refresh throttle
    // compares it with HOME_INTEREST_REFRESH_MIN_SUCCESS_INTERVAL_MS (2,700,000 ms, which is 45
    // minutes).
    private var lastHomeInterestFetchCompletedMs: Long = 0L
    // The elapsedRealtime of the last accepted refresh attempt. Any further attempt within 15
    // seconds of it is refused.
    private var lastHomeInterestRefreshAttemptMs: Long = 0L
    // The elapsedRealtime of the last translation recovery. It starts at 0, so the first recovery
    // is held back only while the device has been up for less than 10 seconds.
    private var lastInterestRecoveryAttemptMs: Long = 0L
    // The head post id that last raised the new-posts banner, so the same newer post does not
    // raise the banner twice. It is cleared when the banner is consumed.
    private var lastPeekHeadPostId: String? = null
    // The reason the launch spinner was last cleared. It is reset at the start of each non-forced
    // fetchData.
    private var lastSpinnerClearReason: SpinnerClearReason? = null
    // The no-data watchdog from watchForNoData. While it is active, another call to watchForNoData
    // resets the refresh state instead of starting a second watchdog.
    private var lateRefreshJob: Job? = null
    // Lets observeConnectivityForInterestTranslations register only once. The owner's onDestroy
    // sets it back to false.
    private var observingConnectivity: Boolean = false
    // observeCurateChanges sets this and nothing clears it, so the Curate collector is started at
    // most once per view model.
    private var observingCurateChanges: Boolean = false
    // The pending peek. Each schedulePeekFetch cancels the previous peek, so only the latest call
    // runs after its 500 ms delay.
    private var peekJob: Job? = null
    // Set when fetchActivities is asked for while another fetch is running. The completion
    // callback then decides whether to drain it with a new fetch.
    private var pendingFetchActivities: Boolean = false
    // The banner load job. Each new banner load cancels the previous one before it starts.
    private var showBannerJob: Job? = null
    // The running spinner timeout loop. startSpinnerTimeout cancels it before launching a new
    // loop.
    private var spinnerTimeoutJob: Job? = null

    // The grid is repositioned by replacing this state object rather than by scrolling it:
    // resetLazyGridScrollToTop and freshGridState assign a new LazyStaggeredGridState, and
    // snapshot state lets the UI pick up the new instance.
    var gridState by mutableStateOf(LazyStaggeredGridState())
        private set

    /** Scroll position of the feed grid, kept for restoring it later. */
    private var savedScrollIndex: Int = 0
    private var savedScrollOffset: Int = 0

    /**
     * When `true`, [saveScrollPosition] records the top of the feed instead of the current position.
     */
    private var forceNextRestoreToTop: Boolean = false

    // Called when the screen leaves composition. A pending scroll-to-top request overrides the
    // live position, so the next freshGridState opens at item 0.
    fun saveScrollPosition() {
        if (forceNextRestoreToTop) {
            savedScrollIndex = 0
            savedScrollOffset = 0
            return
        }
        savedScrollIndex = gridState.firstVisibleItemIndex
        savedScrollOffset = gridState.firstVisibleItemScrollOffset
    }

    // Used by clear. The new state object starts at index 0 and offset 0, and the saved position
    // is zeroed so that freshGridState does not move it back.
    fun resetLazyGridScrollToTop() {
        gridState = LazyStaggeredGridState()
        savedScrollIndex = 0
        savedScrollOffset = 0
    }

    // Generation counter for scroll-to-top requests. The feed compares it with
    // feedScrollToTopConsumedGeneration, and onFeedScrollToTopConsumed copies this value into that
    // counter. Example: three requests bump it to 3, and after the consume call both counters read
    // 3.
    private val _feedScrollToTopGeneration = mutableIntStateOf(0)
    val feedScrollToTopGeneration: IntState = _feedScrollToTopGeneration

    /** Last [feedScrollToTopGeneration] that has been handled. */
    private val _feedScrollToTopConsumedGeneration = mutableIntStateOf(0)
    val feedScrollToTopConsumedGeneration: IntState = _feedScrollToTopConsumedGeneration

    /**
     * Asks the feed to scroll to the top by bumping [feedScrollToTopGeneration]; at [Int.MAX_VALUE]
     * both counters start over.
     */
    fun requestFeedScrollToTop() {
        // Until the request is consumed, saving or rebuilding the grid state records the top of
        // the feed instead of the current position.
        forceNextRestoreToTop = true
        // Restarting at 1 with the consumed counter at 0 keeps the two counters different, so the
        // request stays pending instead of overflowing into a negative value.
        if (_feedScrollToTopGeneration.intValue == Int.MAX_VALUE) {
            _feedScrollToTopConsumedGeneration.intValue = 0
            _feedScrollToTopGeneration.intValue = 1
        } else {
            _feedScrollToTopGeneration.intValue = _feedScrollToTopGeneration.intValue + 1
        }
    }

    // Resolved from Koin on first access, because by inject() is lazy.
    val postReactionVM: PostReactionVM by inject()

    // A private preferences file that holds the selected segment id, the curated interest ids and
    // the follow-suggestions flag.
    private val homePrefs: SharedPreferences =
        RsApplication.appContext.getSharedPreferences("ltk_home_prefs", Context.MODE_PRIVATE)

    private val repo: Repo by inject()

    /** Interest-led discovery shows Following and Recommended; otherwise the static default segments. */
    val segments: SnapshotStateList<HomeFeedSegment> = mutableStateListOf(
        *(if (IsFeatureFlag.interestLedDiscoveryEnabled()) {
            arrayOf<HomeFeedSegment>(HomeFeedSegment.Following, HomeFeedSegment.Recommended)
        } else {
            HomeFeedSegment.staticDefault(false).toTypedArray()
        })
    )

    // Guards the refresh throttle fields (in-flight flag, last attempt, last completion,
    // engagement count), which are shared by the calling thread and the IO coroutine.
    private val homeInterestRefreshLock = Any()
    // An index into segments. initialSelectedSegmentIndex reads segments and homePrefs, so this
    // property must stay declared after both of them.
    val selectedSegmentIndex = mutableIntStateOf(initialSelectedSegmentIndex())
    // True while the For You grace timer runs. The empty-state checks and the no-data watchdog
    // treat an empty feed as still loading while it is set.
    var isForYouEmptyStateSettling by mutableStateOf(false)
    // Per-segment snapshots of the feed, taken when the user leaves a tab and keyed by segment id.
    // evictStaleTabFeedCache caps it at four entries.
    private val tabFeedCache: MutableMap<String, TabFeedSnapshot> = LinkedHashMap()
    // Wall-clock time of the last completed fetch per segment id. It drives cache age and eviction
    // order, and a missing entry means the tab was never fetched.
    private val tabFetchTimestamp: MutableMap<String, Long> = LinkedHashMap()
    // Raised by the peek when a newer head post exists. It is cleared when any activities fetch
    // completes or when the banner is consumed.
    val showNewPostsBanner: MutableState<Boolean> = mutableStateOf(false)

    override val videoContent: VideoContent = VideoContent(TabScreen.Feed.name)

    val hasRenderedFeedContent: Boolean get() = renderedFeedCount > 0
    // Rendered content is measured by the hero image states held in FetchPosts, not by
    // activitiesFetcher.state.items.
    val renderedFeedCount: Int get() = activitiesFetcher.fetchPosts.ltkHeroImageStates.size

    private val wishCollectionViewModelDelegate: Lazy<WishCollectionViewModel> = inject()
    private val videoManagerDelegate: Lazy<VideoManager> = inject()

    // Backing snapshot state for salesBannerItems.
    private val salesBannerItemsDelegate = mutableStateOf(listOf<SalesBannerUiModel>())

    // Runs after the properties above but before delegate and the breaker states below are
    // initialised. It links the fetcher's state back to this view model, sets the fetcher's feed
    // source from the restored segment, and may launch the first-view correction to Recommended.
    init {
        activitiesFetcher.state.parentState = this
        syncActivitiesFeedSourceForSegment(getSelectedSegment())
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_VM_INIT)
        // Must run after selectedSegmentIndex is set, because the correction checks whether
        // Following is selected.
        maybeCorrectSegmentForFirstEverHomeView()
    }

    // clear replaces this with a fresh FollowingViewModel.
    var delegate: FollowingViewModel = FollowingViewModel(this, owner)
    var brandBreakerState = BrandBreakerVM()
    var creatorRecsBreakerState = CreatorRecsBreakerVM()
    var videoRecsBreakerState = VideoRecsBreakerVM()
    var trendingProductsBreakerState = TrendingProductsBreakerVM()

    val followingSearch = FollowingSearchVM(isHomeFeedSearchPill = true)

    private val wishCollectionViewModel: WishCollectionViewModel by inject()

    val videoManager : VideoManager by inject()

    override var stopComposition: MutableState<Boolean> = mutableStateOf(false)


    // Set by the no-data watchdog. While it is true, fetchData takes forcedFetchData, and
    // fetchActivities keeps the fetcher's current source instead of rederiving it from the
    // selected segment. resetRefresh clears it.
    var isForcedRefresh = false
    // A new random value asks the screen to reload. refreshScreen, ensureInitialFeedRequest and
    // forceRefreshOnMain each assign one.
    override val refreshKey1: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())
    var oldRefreshKey1: String = UUID.randomUUID().toString()
    // Drives the top refresh loader. clearLaunchSpinner or cancelRefresh clear it, and the spinner
    // timeout loop returns as soon as it reads false.
    val isRefresh: MutableState<Boolean> = mutableStateOf(false)
    // Set to true to request a data load. ensureInitialFeedRequest only acts while it is false.
    var refreshData: MutableState<Boolean> = mutableStateOf(true)

    // Set when the spinner is force-cleared after 30 seconds with no data. watchForNoData stops
    // scheduling while it is set, and refreshScreen clears it.
    val spinnerGaveUp: MutableState<Boolean> = mutableStateOf(false)

    var staticLoaderState = LoaderVM(loaderSize = 60.dp)
    // The loader's visibility is bound to the isRefresh state.
    var refreshLoaderState = LoaderVM(
        loaderSize = 45.dp,
        alignment = Alignment.TopCenter,
        isLoaderVisible = isRefresh
    )

    /** Sales banner items, held in snapshot state so readers recompose when the list is replaced. */
    internal var salesBannerItems: List<SalesBannerUiModel>
        get() = salesBannerItemsDelegate.value
        set(value) { salesBannerItemsDelegate.value = value }


    // Called once the feed has scrolled up. It lifts the override to the top and marks the current
    // generation as handled.
    fun onFeedScrollToTopConsumed() {
        forceNextRestoreToTop = false
        _feedScrollToTopConsumedGeneration.intValue = _feedScrollToTopGeneration.intValue
    }

    // Builds the grid state for a new composition from the saved position, clamped to the items
    // the grid will show. Example: a saved index of 40 with offset 120 and 25 items gives
    // lastIndex 24, index 24 and offset 0, while with 60 items it restores index 40 and offset
    // 120.
    fun freshGridState(): LazyStaggeredGridState {
        if (forceNextRestoreToTop) {
            savedScrollIndex = 0
            savedScrollOffset = 0
        }
        // With no rendered posts there is nothing to restore into, so the grid opens at the top.
        if (!hasRenderedFeedContent) {
            savedScrollIndex = 0
            savedScrollOffset = 0
        }
        // coerceAtLeast(0) keeps the range valid when the item count is 0, giving lastIndex 0.
        val lastIndex = (followingFeedLazyGridItemCount(this) - 1).coerceAtLeast(0)
        val index = savedScrollIndex.coerceIn(0, lastIndex)
        // The saved offset only applies when the saved index is still in range.
        val offset = if (index == savedScrollIndex) savedScrollOffset else 0
        gridState = LazyStaggeredGridState(index, offset)
        return gridState
    }

    // Holds back the For You empty state for 15 seconds while the feed may still be loading.
    private fun armForYouEmptyStateGrace() {
        // A new grace period replaces any period already running.
        forYouEmptyStateGraceJob?.cancel()
        // The job refers to itself in its finally block, so the variable is declared before launch
        // assigns it.
        lateinit var thisGraceJob: Job
        thisGraceJob = CoroutineScope.ioScope.launch {
            // Compose state is written on Main.
            withContext(Dispatchers.Main) {
                isForYouEmptyStateSettling = true
            }
            try {
                delay(FOR_YOU_EMPTY_STATE_GRACE_MS)
            } finally {
                // NonCancellable lets this cleanup run after a cancel, which throws
                // CancellationException out of delay into this finally block.
                withContext(NonCancellable + Dispatchers.Main) {
                    // Identity check: a job that has been replaced by a newer one leaves the flag
                    // to the newer job.
                    if (forYouEmptyStateGraceJob === thisGraceJob) {
                        forYouEmptyStateGraceJob = null
                        isForYouEmptyStateSettling = false
                    }
                }
            }
        }
        forYouEmptyStateGraceJob = thisGraceJob
    }

    // Falls back to index 0 when the row has no Recommended segment.
    internal fun recommendedSegmentIndex(): Int = segments.indexOf(HomeFeedSegment.Recommended).coerceAtLeast(0)

    // The one-shot AppConfig request to open For You is reset as soon as it is read, so it affects
    // only this initial pick. It is honoured only when interest-led discovery is on.
    private fun initialSelectedSegmentIndex(): Int {
        val interestLedDiscoveryEnabled = IsFeatureFlag.interestLedDiscoveryEnabled()
        val showForYouInsteadOfFollowing = com.cyrorio.liketoknowit.app.AppConfig.showForYouInsteadOfFollowing
        if (showForYouInsteadOfFollowing) com.cyrorio.liketoknowit.app.AppConfig.resetShowForYouInsteadOfFollowing()
        val openForYouForSession = interestLedDiscoveryEnabled && showForYouInsteadOfFollowing
        return resolveInitialSegmentIndex(segments, interestLedDiscoveryEnabled, openForYouForSession, homePrefs.getString("home.selectedSegmentId", null))
    }

    // An out-of-range index reads as Recommended instead of throwing.
    fun getSelectedSegment(): HomeFeedSegment = segments.getOrNull(selectedSegmentIndex.intValue) ?: HomeFeedSegment.Recommended
    fun isFollowingSegmentSelected(): Boolean = getSelectedSegment() == HomeFeedSegment.Following
    fun isAllSegmentSelected(): Boolean      = getSelectedSegment() == HomeFeedSegment.Recommended

    // An empty result is confirmed only when nothing is rendered and no fetch, grace period or
    // empty-fetch retry is still pending. Any one of these keeps the empty state hidden.
    fun isNonFollowingSegmentConfirmedEmpty(): Boolean {
        if (hasRenderedFeedContent) return false
        if (activitiesFetcher.isFetching.value) return false
        if (isForYouEmptyStateSettling) return false
        if (activitiesFetcher.fetchPosts.isRetryingEmptyFetch.value) return false
        return true
    }

    // An empty interest tab moves to Following when a Following tab exists. On For You, which
    // never falls back, the one-time retry is tried instead, and on Following nothing happens.
    fun fallBackToFollowingWhenSegmentEmpty() {
        // indexOf gives -1 when the row has no Following segment, and that blocks the fallback.
        val followingIdx = segments.indexOf(HomeFeedSegment.Following)
        if (shouldFallBackToFollowingWhenEmpty(isFollowingSegmentSelected(), followingIdx, selectedSegmentIndex.intValue, isAllSegmentSelected())) {
            selectSegment(followingIdx)
            return
        }
        if (isAllSegmentSelected()) retryForYouAfterConfirmedEmptyIfNeeded()
    }

    // Retries the For You feed once after it was confirmed empty. It resets FetchPosts, drops the
    // items and clears the in-flight flag before fetching again.
    fun retryForYouAfterConfirmedEmptyIfNeeded() {
        if (forYouConfirmedEmptyAutoRetried) return
        if (!isAllSegmentSelected()) return
        if (!isNonFollowingSegmentConfirmedEmpty()) return
        // No retry while a fetch is still running, because that fetch's result may yet fill the
        // feed.
        if (isFetchingActivities) return
        // The flag is set before the fetch, so a second call made during the fetch cannot retry
        // again.
        forYouConfirmedEmptyAutoRetried = true
        activitiesFetcher.fetchPosts.onRefresh()
        activitiesFetcher.state.items.clear()
        isFetchingActivities = false
        fetchActivities()
    }

    // On the first Home view of a launch, a user who follows nobody is moved from Following to
    // Recommended once the follows lookup completes.
    private fun maybeCorrectSegmentForFirstEverHomeView() {
        val firstHomeFeedViewThisLaunch = HomeActivity.isFirstHomeFeedViewThisLaunch
        val shouldAttemptCorrection = shouldAttemptFirstEverHomeViewCorrection(
            IsFeatureFlag.interestLedDiscoveryEnabled(),
            firstHomeFeedViewThisLaunch,
            isFollowingSegmentSelected(),
            HomeActivity.hasPendingContentDeeplink
        )
        // The first-view flag is consumed even when no correction is attempted, so later views in
        // the same launch skip the check.
        if (firstHomeFeedViewThisLaunch) {
            HomeActivity.isFirstHomeFeedViewThisLaunch = false
        }
        if (!shouldAttemptCorrection) return
        CoroutineScope.ioScope.launch {
            // A failed lookup counts as "follows someone", so the segment is left alone.
            val followsNobody = runCatching {
                // A response without data throws here, so runCatching turns it into the default
                // false.
                val data = repo.fetchFollows(false).data ?: throw IllegalStateException("fetchFollows returned no data")
                data.follows.isNullOrEmpty()
            }.getOrDefault(false)
            if (followsNobody) {
                // Selecting a segment writes Compose state and preferences, so it runs on Main.
                withContext(Dispatchers.Main) {
                    selectSegment(recommendedSegmentIndex())
                }
            }
        }
    }

    // Uses wall-clock time, which cacheAgeMs and tabCacheSegmentsToEvict both compare against.
    private fun stampFetch(segmentId: String) { tabFetchTimestamp[segmentId] = System.currentTimeMillis() }

    /** Age of the cached data for [segmentId] in ms. [Long.MAX_VALUE] when never fetched. */
    private fun cacheAgeMs(segmentId: String): Long =
        tabFetchTimestamp[segmentId]?.let { System.currentTimeMillis() - it } ?: Long.MAX_VALUE

    // Points activitiesFetcher at the feed for the segment and updates the tracking source. It
    // does not start a fetch.
    private fun syncActivitiesFeedSourceForSegment(segment: HomeFeedSegment) {
        // Interest segments and the Recommended segment read the For You feed.
        val interestId = (segment as? HomeFeedSegment.Interest)?.interestId
        activitiesFetcher.showForYou = segment == HomeFeedSegment.Recommended || interestId != null
        activitiesFetcher.interestId = interestId
        HomeFeedUiComponentSource.updateFromSegment(segment)  // update the source
    }

    /**
     * Selects the feed segment at [index], restoring its cached feed or refetching it.
     * Selecting the Edit segment opens curation instead.
     */
    fun selectSegment(index: Int, refreshHomeInterestChips: Boolean = true) {
        val previousIndex = selectedSegmentIndex.intValue
        val previousSegment = segments.getOrElse(previousIndex) { HomeFeedSegment.Recommended }
        val newSegment = segments.getOrElse(index) { HomeFeedSegment.Recommended }
        // Edit is not a feed: the selected index stays unchanged and Curate opens instead.
        if (newSegment == HomeFeedSegment.Edit) {
            openCurateYourLtk()
            return
        }
        // A tab switch is also a chance to refresh the interest chips, and the refresh throttle
        // decides whether it runs. The interest row rebuild passes false here so that it does not
        // trigger itself.
        if (refreshHomeInterestChips) {
            refreshHomeInterestSegments("tab-switch")
        }
        selectedSegmentIndex.intValue = index
        // The selection is stored by id rather than index, so it survives a rebuilt row whose
        // positions differ.
        homePrefs.edit().putString("home.selectedSegmentId", newSegment.id).apply()
        syncActivitiesFeedSourceForSegment(newSegment)

        when {
            previousIndex != index -> {
                PostEngagementTracker.recordTabSwitch(newSegment.trackingTab())
                val fetchPosts = activitiesFetcher.fetchPosts

                // Save current tab
                if (fetchPosts.ltkHeroImageStates.isNotEmpty()) {
                    // The lists are copied with toList, so later changes to the live feed do not
                    // change the snapshot. An empty feed is not cached, so a tab left before it
                    // loaded is fetched again on return.
                    tabFeedCache[previousSegment.id] = TabFeedSnapshot(
                        heroStates = fetchPosts.ltkHeroImageStates.toList(),
                        items = activitiesFetcher.state.items.toList(),
                        meta = fetchPosts.meta.copy(),
                        isFirstFetch = fetchPosts.isFirstFetch
                    )
                    // Eviction spares the tab being opened, so the snapshot read just below stays
                    // available.
                    evictStaleTabFeedCache(protectSegmentId = newSegment.id)
                }

                val cached = tabFeedCache[newSegment.id]
                // Example: returning to Following after 3 minutes with a snapshot is past the
                // 2-minute fresh TTL but under the 5-minute stale one, so the snapshot is restored
                // with a background refetch. After 6 minutes it is a full refetch.
                val action = resolveTabSwitchAction(
                    segment = newSegment,
                    hasCached = cached != null,
                    cacheAgeMs = cacheAgeMs(newSegment.id)
                )

                when (action) {
                    TabSwitchAction.SILENT_RESTORE -> {
                        // checkNotNull holds because both restore actions require hasCached.
                        restoreCache(fetchPosts, checkNotNull(cached))
                        scrollToTop { }
                    }

                    TabSwitchAction.RESTORE_AND_BACKGROUND_REFETCH -> {
                        restoreCache(fetchPosts, checkNotNull(cached))
                        scrollToTop { }
                        backgroundRefetch()
                    }

                    TabSwitchAction.FULL_REFETCH -> {
                        // Hero images of the previous tab's first posts are excluded from the new fetch
                        val prevCacheData = tabFeedCache[previousSegment.id]
                        // Collects the non-blank hero image URLs of the first PREVIOUS_POSTS_COUNT
                        // posts from the snapshot just saved for the tab being left.
                        val previousHeroImages: Set<String> =
                            prevCacheData
                                ?.heroStates
                                ?.take(PREVIOUS_POSTS_COUNT)
                                ?.mapNotNull { it.postV3.value.heroImage.takeIf { s -> !s.isNullOrBlank() } }
                                ?.toSet()
                                ?: emptySet()

                        fetchPosts.onRefresh()
                        fetchPosts.excludeHeroImages = previousHeroImages

                        // The items are cleared and the in-flight flag dropped, so the new tab's
                        // fetch is not queued behind the previous tab's request.
                        activitiesFetcher.state.items.clear()
                        isFetchingActivities = false

                        // Only Recommended and interest tabs pass their snapshot as an offline
                        // fallback. fetchActivities restores it if the response is empty while the
                        // device is offline.
                        val sentTabCache = if (segmentAllowsEmptyResponseCacheFallback(newSegment)) {
                            cached
                        } else {
                            null
                        }

                        // The segment id tags the fallback, so it applies only if this tab is
                        // still selected when the response arrives.
                        val skipRenderCardId =
                            if (segmentAllowsEmptyResponseCacheFallback(newSegment) && cached != null) {
                                newSegment.id
                            } else {
                                null
                            }
                        fetchActivities(
                            offlineFallback = sentTabCache,
                            offlineFallbackSegmentId = skipRenderCardId,
                        )
                        scrollToTop { }
                    }
                }
            }

            else -> {
                // Re-selecting the current tab refetches it when it was never fetched or came back empty.
                val confirmedEmpty = !isFollowingSegmentSelected() && isNonFollowingSegmentConfirmedEmpty()
                // Also requires that no fetch is in flight, so repeated taps on the same tab do
                // not stack fetches.
                if ((tabFetchTimestamp[newSegment.id] == null || confirmedEmpty) && !isFetchingActivities) {
                    clearRecommendedContent()
                    activitiesFetcher.fetchPosts.onRefresh()
                    activitiesFetcher.state.items.clear()
                    isFetchingActivities = false
                    fetchActivities()
                }
                scrollToTop { }
            }
        }
    }

    /**
     * Evicts stale tab feed cache entries, keeping the one for [protectSegmentId].
     */
    private fun evictStaleTabFeedCache(protectSegmentId: String) {
        // Evicts only the surplus above TAB_CACHE_MAX_SIZE, least recently fetched first, never
        // the protected id.
        val toRemove = tabCacheSegmentsToEvict(
            cachedSegmentIds = tabFeedCache.keys,
            lastFetchBySegmentId = tabFetchTimestamp,
            maxSegments = TAB_CACHE_MAX_SIZE,
            protectSegmentId = protectSegmentId,
        )
        // Timestamps are removed together with the snapshot, so an evicted tab counts as never
        // fetched the next time it is selected.
        toRemove.forEach { id ->
            tabFeedCache.remove(id)
            tabFetchTimestamp.remove(id)
        }
    }

    // Puts a snapshot in place of the live feed, including its meta and first-fetch flag, so the
    // restored feed's paging state matches the snapshot.
    private fun restoreCache(fp:FetchPosts, cached: TabFeedSnapshot) {
        fp.ltkHeroImageStates.clear()
        fp.ltkHeroImageStates.addAll(cached.heroStates)
        fp.meta = cached.meta
        fp.isFirstFetch = cached.isFirstFetch
        activitiesFetcher.state.items.clear()
        activitiesFetcher.state.items.addAll(cached.items)
    }

    // Clears the in-flight flag and fetches again on the IO scope.
    private fun backgroundRefetch() {
        CoroutineScope.ioScope.launch {
            isFetchingActivities = false
            fetchActivities()
        }
    }

    /** Clears the recommended rows and hides them along with their loader. */
    fun clearRecommendedContent() {
        recommendedFetcher.state.items.clear()
        recommendedFetcher.state.isVisible.value = false
        recommendedFetcher.state.isShowLoader.value = false
    }

    // Tracking label for PostEngagementTracker: fixed names for the two main tabs, and the
    // segment's module name for any other tab.
    private fun HomeFeedSegment.trackingTab(): String =
        when (this) {
            HomeFeedSegment.Recommended -> "home-feed"
            HomeFeedSegment.Following -> "home-following"
            else -> uiComponentModuleName
        }

    /**
     * Loads the home interest segments once.
     *
     * @return true if this call launched the load.
     */
    fun loadHomeInterestSegmentsIfNeeded(): Boolean {
        if (!IsFeatureFlag.interestLedDiscoveryEnabled()) return false
        // The observers are attached on every call, before the once-only check, because each of
        // them registers itself at most once.
        observeCurateChanges()
        observeConnectivityForInterestTranslations()
        if (didLoadInterestSegments) return false
        // The flag is set before launching, so a second caller cannot start another load. It is
        // reset only when the fetch returns no data.
        didLoadInterestSegments = true
        CoroutineScope.ioScope.launch { fetchAndApplyHomeInterestSegments() }
        return true
    }

    /**
     * Refetches the home interest segments in the background when the throttling rules allow it.
     */
    fun refreshHomeInterestSegments(reason: String) {
        // The throttle check and the claim of the in-flight slot happen in one synchronized block,
        // so two callers cannot both pass. Example: a tab switch 10 seconds after an attempt at 0
        // seconds is refused by the 15-second minimum interval.
        val shouldAttempt =
            synchronized(homeInterestRefreshLock) {
                val nowMs = SystemClock.elapsedRealtime()
                val attempt = shouldAttemptHomeInterestRefresh(
                    IsFeatureFlag.interestLedDiscoveryEnabled(),
                    didLoadInterestSegments,
                    segments.hasNoDynamicInterestChips(),
                    homeInterestRefreshInFlight,
                    nowMs,
                    lastHomeInterestRefreshAttemptMs,
                    HOME_INTEREST_REFRESH_MIN_INTERVAL_MS,
                    lastHomeInterestFetchCompletedMs,
                    HOME_INTEREST_REFRESH_MIN_SUCCESS_INTERVAL_MS,
                    PostEngagementTracker.completedFlushCount > engagementFlushCountAtLastHomeInterestCheck,
                )
                if (attempt) {
                    homeInterestRefreshInFlight = true
                    lastHomeInterestRefreshAttemptMs = nowMs
                }
                attempt
            }
        if (!shouldAttempt) return
        CoroutineScope.ioScope.launch {
            try {
                fetchAndApplyHomeInterestSegments()
            } finally {
                synchronized(homeInterestRefreshLock) { homeInterestRefreshInFlight = false }
            }
        }
    }

    companion object {
        /**
         * The cap passed to tabCacheSegmentsToEvict: once there are more than four snapshots, the
         * least recently fetched ones are dropped.
         */
        private const val TAB_CACHE_MAX_SIZE =
            4 // maximum number of cached tab feeds
        private const val PREVIOUS_POSTS_COUNT = 0

        // Minimum time between two home interest refresh attempts
        private const val HOME_INTEREST_REFRESH_MIN_INTERVAL_MS = 15_000L

        // Minimum time after a completed home interest fetch before refreshing again
        private const val HOME_INTEREST_REFRESH_MIN_SUCCESS_INTERVAL_MS = 2_700_000L
    }

    /**
     * Loads the home interests and rebuilds the segment row from them. An empty result is retried
     * twice with a growing delay before falling back to a row without interests.
     */
    private suspend fun fetchAndApplyHomeInterestSegments() {
        val response = repo.fetchOnboardingRecommendedInterests("home-feed")
        // The timestamps move only when the response carries data, so a failed fetch does not
        // count as a fresh success for the staleness check.
        if (response.data != null) {
            synchronized(homeInterestRefreshLock) {
                lastHomeInterestFetchCompletedMs = SystemClock.elapsedRealtime()
                engagementFlushCountAtLastHomeInterestCheck = PostEngagementTracker.completedFlushCount
            }
        }

        val resData = response.data
        val selected = resData?.selectedInterests ?: emptyList()
        val recommended = resData?.recommendedInterests ?: emptyList()
        // Persisted curated ids take priority and fix the order of the chips. Each id is matched
        // to a fetched interest or gets its title from the translation store, so a curated chip is
        // kept even when the server no longer returns it. Example: persisted [a, c] with selected
        // [a, b] gives chips a and c, with c titled from the store.
        val persistedIds = readPersistedCuratedInterestIds()
        val allById = (selected + recommended).associateBy { it.id }
        val merged: List<Interest> = when {
            persistedIds.isNotEmpty() ->
                persistedIds.map { id ->
                    allById[id] ?: Interest(id, InterestTranslationStore.translation(id).orEmpty())
                }

            // Without persisted ids, the selected interests are used, and otherwise the
            // recommended ones.
            selected.isNotEmpty() -> selected
            else -> recommended
        }
        // The first non-empty selected list seen is persisted, so later fetches keep that curation
        // even when the server's selection changes.
        if (persistedIds.isEmpty() && selected.isNotEmpty()) {
            persistCuratedInterestIds(selected.map { it.id })
        }

        if (merged.isNotEmpty()) {
            homeInterestEmptyRetryCount = 0
            // Translations are refreshed for every id involved, not only for the chips shown.
            val idsForTranslate =
                (selected.map { it.id } + recommended.map { it.id } + merged.map { it.id }).distinct()
            try {
                InterestTranslationStore.refresh(idsForTranslate)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A failed translation refresh still lets the row be built.
            }
            // The row includes the Edit chip. Titles come from the translation store and are blank
            // when no translation is known, which refreshMissingInterestTranslations later fills
            // in.
            val newRow = HomeFeedSegment.row(merged, includesEdit = true) { interest ->
                InterestTranslationStore.translation(interest.id).orEmpty()
            }
            withContext(Dispatchers.Main) {
                // An identical id sequence leaves the segments and the selection untouched.
                if (isSameSegmentRow(segments, newRow)) {
                    return@withContext
                }
                val previousId = getSelectedSegment().id
                // Example: if the live interest chip is gone from the new row but the persisted id
                // is present in it, the persisted tab becomes the target.
                val targetId = resolveInterestRowRebuildTargetId(
                    liveSegmentId = previousId,
                    persistedSegmentId = homePrefs.getString("home.selectedSegmentId", null),
                    availableSegmentIds = newRow.map { it.id }.toSet(),
                )

                // Between this replacement and the remap below, selectedSegmentIndex may point at
                // a different segment. The whole block runs in one pass on Main.
                segments.clear()
                segments.addAll(newRow)

                val restoredIndex = findSegmentIndexForTargetId(segments, targetId)
                val resolvedIndex = if (restoredIndex >= 0) restoredIndex else recommendedSegmentIndex()

                val afterId = segments.getOrElse(resolvedIndex) { HomeFeedSegment.Recommended }.id
                // If the same logical tab sits at a new position, only the index, the preference
                // and the fetcher source are updated, leaving the feed and its cache alone. A
                // different tab goes through selectSegment like a user tap, without requesting
                // another interest refresh.
                val doSilentRemap = shouldRemapIndexOnlyAfterInterestRowRebuild(previousId, afterId)
                if (doSilentRemap) {
                    selectedSegmentIndex.intValue = resolvedIndex
                    homePrefs.edit().putString("home.selectedSegmentId", afterId).apply()
                    syncActivitiesFeedSourceForSegment(segments.getOrElse(resolvedIndex) { HomeFeedSegment.Recommended })
                    if (shouldFetchActivitiesAfterInterestRowRemap(
                            tabNeverFetched = tabFetchTimestamp[afterId] == null,
                            isFetchingActivities = isFetchingActivities,
                            hasRenderedFeedContent = hasRenderedFeedContent,
                            isFetcherFetching = activitiesFetcher.isFetching.value,
                        )
                    ) {
                        fetchActivities()
                    }
                } else {
                    selectSegment(resolvedIndex, refreshHomeInterestChips = false)
                }
            }
        } else {
            // A failed fetch re-arms the one-time load, so loadHomeInterestSegmentsIfNeeded can
            // retry, for example on reconnect.
            if (response.data == null) {
                didLoadInterestSegments = false
            } else {
                // Data without interests is retried twice with a linear backoff of 1.5 seconds and
                // then 3 seconds (the base delay times the retry number). After that, the row is
                // rebuilt without interest chips.
                val attempt = homeInterestEmptyRetryCount
                if (attempt < MAX_HOME_INTEREST_EMPTY_RETRIES) {
                    homeInterestEmptyRetryCount = attempt + 1
                    delay(HOME_INTEREST_EMPTY_RETRY_BASE_DELAY_MS * homeInterestEmptyRetryCount.toLong())
                    // The recursion depth is bounded by MAX_HOME_INTEREST_EMPTY_RETRIES.
                    fetchAndApplyHomeInterestSegments()
                } else {
                    val recOnly = HomeFeedSegment.row(emptyList(), includesEdit = true)
                    withContext(Dispatchers.Main) {
                        val previousId = getSelectedSegment().id
                        segments.clear()
                        segments.addAll(recOnly)
                        // Keeps the current tab if it survives, and otherwise selects Recommended.
                        // Unlike the rebuild above, this selectSegment call also asks for an
                        // interest refresh, which the throttle may refuse.
                        val trIdx = findSegmentIndexForTargetId(segments, previousId)
                        val finalIdx = if (trIdx >= 0) trIdx else recommendedSegmentIndex()
                        selectSegment(finalIdx)
                    }
                }
            }
        }
    }

    // Opens Curate with the current interest chips preselected, after trying to fill in blank chip
    // titles.
    private fun openCurateYourLtk() {
        refreshMissingInterestTranslations()
        val preselected = segments
            .mapNotNull { segment -> (segment as? HomeFeedSegment.Interest)?.let { Interest(it.interestId, it.title) } }
        Backstack.navigateTo(Screen.CurateYourLTK(preselected))
    }

    // Collects Curate edits in the owner's lifecycle scope, so collection ends when that scope is
    // cancelled.
    private fun observeCurateChanges() {
        if (observingCurateChanges) return
        observingCurateChanges = true

        owner.lifecycleScope.launch {
            CurateChangeBus.changes.collect { change ->
                applyCurateChange(change)
            }
        }
    }

    // Registers a connectivity callback that acts only on reconnect: it retries the one-time
    // interest load and fills in blank titles. A lifecycle observer unregisters the callback on
    // destroy and allows it to be registered again.
    private fun observeConnectivityForInterestTranslations() {
        if (observingConnectivity) return
        observingConnectivity = true

        connectionChangeSubscriber =
            ConnectionChangeSubscriber { isConnected ->
                if (!isConnected) return@ConnectionChangeSubscriber
                loadHomeInterestSegmentsIfNeeded()
                refreshMissingInterestTranslations()
            }

        owner.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    connectionChangeSubscriber?.unregisterConnectionChanged()
                    connectionChangeSubscriber = null
                    observingConnectivity = false
                    // The observer removes itself, so it fires at most once.
                    owner.lifecycle.removeObserver(this)
                }
            }
        )
    }

    // Refetches interests only to fill in blank interest chip titles, with at most one run at a
    // time and at most one every 10 seconds.
    fun refreshMissingInterestTranslations() {
        if (!IsFeatureFlag.interestLedDiscoveryEnabled()) return
        if (!segments.hasBlankInterestTitle()) return

        // The ids are captured now, so chips added after this point are left alone by the
        // replacement below.
        val interestIds = segments.mapNotNull { (it as? HomeFeedSegment.Interest)?.interestId }
        if (interestIds.isEmpty()) return
        if (interestRecoveryInFlight) return

        // Throttle recovery attempts to one every 10 seconds.
        val now = SystemClock.elapsedRealtime()
        if (now - lastInterestRecoveryAttemptMs < INTEREST_TRANSLATION_RECOVERY_MIN_INTERVAL_MS) return

        interestRecoveryInFlight = true
        lastInterestRecoveryAttemptMs = now

        CoroutineScope.ioScope.launch {
            try {
                val interests = repo.fetchOnboardingRecommendedInterests("home-feed").data
                    ?.let { it.selectedInterests + it.recommendedInterests }.orEmpty()
                if (interests.isEmpty()) return@launch

                // Main.immediate applies the titles without another dispatch when the code is
                // already on Main.
                withContext(Dispatchers.Main.immediate) {
                    // Only blank-titled chips from the captured list change. A candidate whose
                    // display title is still blank leaves its chip unchanged.
                    segments.replaceAll { segment ->
                        if (segment !is HomeFeedSegment.Interest) return@replaceAll segment
                        if (segment.interestId !in interestIds) return@replaceAll segment
                        if (!segment.title.isBlank()) return@replaceAll segment
                        val candidate = interests.firstOrNull { it.id == segment.interestId } ?: return@replaceAll segment
                        val title = InterestTranslationStore.displayTitle(candidate)
                        if (title.isBlank()) segment else HomeFeedSegment.Interest(segment.interestId, title)
                    }
                }
            } catch (_: Exception) {
            } finally {
                interestRecoveryInFlight = false
            }
        }
    }

    /**
     * Applies an interest edit from Curate to the segment chips, keeping the current
     * selection where it still exists.
     */
    fun applyCurateChange(change: CurateChange) {
        if (!IsFeatureFlag.interestLedDiscoveryEnabled()) return

        when (change.kind) {
            CurateChange.Kind.REMOVED -> {
                // For REMOVED, the chips for the removed ids are dropped. If the selected chip was
                // one of them, or the selected id is no longer found, Recommended is selected
                // through selectSegment. Otherwise only the index moves to the selected chip's new
                // position.
                val removedIds = change.interests.mapTo(hashSetOf(), Interest::id)
                val currentSegmentId = getSelectedSegment().id
                val wasRemovedSelection = (getSelectedSegment() as? HomeFeedSegment.Interest)
                    ?.interestId
                    ?.let(removedIds::contains)
                    ?: false

                segments.removeAll { segment ->
                    segment is HomeFeedSegment.Interest && segment.interestId in removedIds
                }

                val restoredIndex =
                    segments.indexOfFirst { segment -> segment.id == currentSegmentId }
                if (wasRemovedSelection || restoredIndex < 0) {
                    selectSegment(recommendedSegmentIndex())
                } else {
                    // The same tab at a new position: only the index moves, so nothing is
                    // refetched.
                    selectedSegmentIndex.intValue = restoredIndex
                }

                // The remaining interest chip ids become the persisted curation, and the key is
                // removed when none remain.
                persistCuratedInterestIdsFromSegments()
                // With no interest chips left, a refresh is requested to repopulate them, subject
                // to the throttle.
                if (segments.hasNoDynamicInterestChips()) {
                    refreshHomeInterestSegments(reason = "curate-remove-all")
                }
            }

            CurateChange.Kind.ADDED -> {
                // For ADDED, interests already shown are skipped, the new chips go in ahead of the
                // existing interest chips, and the index is moved so the same tab stays selected.
                val visibleIds = segments
                    .filterIsInstance<HomeFeedSegment.Interest>()
                    .mapTo(hashSetOf(), HomeFeedSegment.Interest::interestId)
                val newSegments = change.interests
                    .filterNot { interest -> interest.id in visibleIds }
                    .map { interest ->
                        HomeFeedSegment.Interest(
                            interestId = interest.id,
                            title = InterestTranslationStore.displayTitle(interest)
                        )
                    }
                if (newSegments.isEmpty()) return

                val currentSegmentId = getSelectedSegment().id
                // New interests go before the first existing interest chip, or at the end.
                val insertIndex =
                    segments.indexOfFirst { segment -> segment is HomeFeedSegment.Interest }
                        .takeIf { it >= 0 }
                        ?: segments.size
                segments.addAll(insertIndex, newSegments)

                val restoredIndex =
                    segments.indexOfFirst { segment -> segment.id == currentSegmentId }
                // Example: with index 3 selected and two chips inserted at index 2, the selection
                // moves to index 5.
                if (restoredIndex >= 0) selectedSegmentIndex.intValue = restoredIndex
                persistCuratedInterestIdsFromSegments()
            }
        }
    }

    private fun segmentIdText(segment: HomeFeedSegment): String = segment.id
    private fun segmentIdLabel(segment: HomeFeedSegment): String = segment.id

    // Reads the curated ids stored as a JSON array, trimming values, dropping blanks and removing
    // duplicates. runCatching sends a value that is not a JSON array to the comma split. Example:
    // the stored value a, b,,a gives [a, b].
    private fun readPersistedCuratedInterestIds(): List<String> {
        val stored = homePrefs.getString("home.curatedInterestIds", null) ?: return emptyList()
        return runCatching {
            val ids = mutableListOf<String>()
            val json = JSONArray(stored)
            for (index in 0 until json.length()) {
                val parsed = json.optString(index).trim()
                if (parsed.isNotBlank()) ids.add(parsed)
            }
            ids.distinct()
        }.getOrElse {
            // Fall back to a comma-separated value.
            stored.split(',').map { it.trim() }.filter { it.isNotBlank() }.distinct()
        }
    }

    // Writes the ids as a JSON array after the same trim, blank and duplicate rules as the reader.
    // An empty result removes the key, so the next read is empty and the fetched interests are
    // used again.
    private fun persistCuratedInterestIds(ids: List<String>) {
        val normalized = ids.map { it.trim() }.filter { it.isNotBlank() }.distinct()
        if (normalized.isEmpty()) {
            homePrefs.edit().remove("home.curatedInterestIds").apply()
            return
        }
        val json = JSONArray().apply {
            normalized.forEach { put(it) }
        }.toString()
        homePrefs.edit().putString("home.curatedInterestIds", json).apply()
    }

    // The order of the chips in the row becomes the stored order.
    private fun persistCuratedInterestIdsFromSegments() {
        persistCuratedInterestIds(
            segments.filterIsInstance<HomeFeedSegment.Interest>().map { it.interestId }
        )
    }

    // Runs when the app returns to the foreground. It reloads the banners off the main thread,
    // fills in blank interest titles, and loads or refreshes the interest chips. Unless a
    // full-bleed video closed within the last 4 seconds, it also peeks for newer posts.
    fun onForegroundResume() {
        showBannerJob?.cancel()
        // Ensure banner logic does not run on main
        showBannerJob = owner.lifecycleScope.launch(Dispatchers.IO) { showBanner() }
        refreshMissingInterestTranslations()

        // The refresh is tried only when the one-time load did not just launch, so the two do not
        // overlap.
        if (!loadHomeInterestSegmentsIfNeeded()) {
            refreshHomeInterestSegments(reason = "app-foreground-resume")
        }
        // Skip the peek when a full-bleed video was closed recently
        if (FullBleedVideoPresence.recentCloseSignalActive(VVF_RETURN_RESUME_SUPPRESS_WINDOW_MS)) return
        schedulePeekFetch()
    }

    /**
     * Peeks at the latest feed JSON without touching the visible data source; if its head post
     * differs from the current first item, the new-posts banner is shown.
     */
    fun schedulePeekFetch() {
        peekJob?.cancel()
        peekJob = CoroutineScope.ioScope.launch {
            // A short delay, and any new call made within it cancels this one.
            delay(500)
            try {
                val currentData = activitiesFetcher.state.items
                // With no current head post there is nothing to compare against, so no banner is
                // shown.
                val firstCurrentId = (currentData.firstOrNull() as ActivityVM?)?.item?.value?.ltkWithPublisher?.ltk?.id
                if (firstCurrentId == null) return@launch
                // The feed JSON is parsed by hand, and the first entry of its ltks array supplies
                // the head post id.
                val json = activitiesFetcher.peekLatestJson() ?: return@launch
                val arr = JSONObject(json).optJSONArray("ltks") ?: return@launch
                val headObj = arr.optJSONObject(0) ?: return@launch
                val headId = headObj.optString("id")?.takeIf { it.isNotBlank() } ?: return@launch
                // Example: with current head A, peek head B and no earlier banner head, the banner
                // shows and B is remembered. A later peek still at B stays silent until the banner
                // is consumed.
                if (headId != firstCurrentId && headId != lastPeekHeadPostId) {
                    lastPeekHeadPostId = headId
                    // Marshal UI state change back to Main
                    withContext(Dispatchers.Main) { showNewPostsBanner.value = true }
                }
            } catch (e: Exception) {
                Timber.d(e, "Peek fetch failed")
            }
        }
    }

    /**
     * Hides the new-posts banner and refreshes the screen.
     */
    fun consumeNewPostsBanner() {
        // Forgetting the head id lets the next newer post raise the banner again.
        showNewPostsBanner.value = false
        lastPeekHeadPostId = null
        refreshScreen()
    }

    /**
     * Starts the initial feed fetch when nothing has been fetched, rendered or requested yet.
     */
    fun ensureInitialFeedRequest() {
        // Every guard must hold: the first fetch has not happened, no refresh or fetch is running,
        // no load is requested, nothing is rendered and there are no items.
        if (activitiesFetcher.fetchPosts.isFirstFetch &&
            !isRefresh.value &&
            !activitiesFetcher.isFetching.value &&
            !refreshData.value &&
            !hasRenderedFeedContent &&
            activitiesFetcher.state.items.isEmpty()
        ) {
            refreshData.value = true
            refreshKey1.value = UUID.randomUUID().toString()
        }
    }

    // Rebuilds the fetchers and breakers through clear, passing the current delegate.
    override fun reset() {
        clear(this, delegate)
    }

    // Resets banners, fetchers and breakers to a fresh state.
    fun clear(state: FollowingScreenVM, delegate: IFollowingType?) {
        // Replacing the fetchers and breaker states drops results from the previous session. The
        // brand breaker is kept because fetchData reloads it with clearBrandItems anyway.
        bannerVM = BaseBannerVM("", "") {}
        salesBannerVMs = emptyList()
        salesBannerItems = emptyList()
        val fetcher = ActivitiesFetcher(owner)
        // The new fetcher is reset and then linked back to the given state, as init does with
        // this.
        fetcher.fetchPosts.onRefresh()
        activitiesFetcher = fetcher
        fetcher.state.parentState = state
        influencerFetcher = InfluencerCarouselFetcher(owner)
        recentlyShoppedFetcher = RecentlyShoppedFetcher(owner)
        recommendedFetcher = RecommendedFetcher(owner)
        creatorRecsBreakerState.clear()
        creatorRecsBreakerState = CreatorRecsBreakerVM()
        videoRecsBreakerState = VideoRecsBreakerVM()
        trendingProductsBreakerState = TrendingProductsBreakerVM()
        this.delegate = FollowingViewModel(this, owner)
        // The delegate argument, not the new FollowingViewModel, is handed to the recommended
        // fetcher.
        recommendedFetcher.delegate = delegate
        resetLazyGridScrollToTop()
    }

    // The entry point for a screen load. The interest chips and breakers start first. A forced
    // refresh then takes forcedFetchData; otherwise the spinner timeout restarts, the banners load
    // in their own job, and the feed pieces are requested in fetchJob.
    override fun fetchData(owner: LifecycleOwner, notifyDelegate: NotifyDelegate, keyData: KeyData?) {
        if (!loadHomeInterestSegmentsIfNeeded()) {
            refreshHomeInterestSegments("home-fetch-data")
        }
        brandBreakerState.loadBrands(clearBrandItems = true)
        creatorRecsBreakerState.load()
        videoRecsBreakerState.load()
        // The trending products breaker loads only while For You is selected.
        if (isAllSegmentSelected()) {
            trendingProductsBreakerState.load()
        }
        if (isForcedRefresh) {
            // The forced path drops the in-flight flag, so its fetch is not queued behind the
            // fetch it replaces.
            isFetchingActivities = false
            forcedFetchData(notifyDelegate)
            return
        }
        spinnerTimeoutJob?.cancel()
        lastSpinnerClearReason = null
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_DATA_BEGIN)
        showBannerJob?.cancel()
        showBannerJob = owner.lifecycleScope.launch(Dispatchers.IO) {
            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_SHOW_BANNER_BEGIN)
            showBanner()
            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_SHOW_BANNER_END)
        }
        // The spinner timeout starts before the fetches, so it covers the whole load.
        startSpinnerTimeout(owner)
        fetchJob = owner.lifecycleScope.launch(Dispatchers.IO) {
            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_RECENTLY_SHOPPED_BEGIN)
            // Recently shopped, the influencer carousel and the activities are requested in that
            // order.
            fetchRecentlyShopped {
                ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_RECENTLY_SHOPPED_END)
            }
            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_INFLUENCER_BEGIN)
            fetchInfluencerCarousel {
                ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_INFLUENCER_END)
            }

            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_ACTIVITIES_BEGIN)
            // When the activities complete, the refresh state is reset and the delegate is told
            // about the new items.
            fetchActivities({
                ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_ACTIVITIES_END)
                resetRefresh()
                notifyForActivities(notifyDelegate)
            })
        }
    }

    // Reports the activities to the delegate as a change starting at position 0 and covering all
    // current items. When posts were rendered, it also clears the spinner with the normal-path
    // reason.
    private fun notifyForActivities(notifyDelegate: NotifyDelegate) {
        // Logs the time elapsed since the app started.
        Timber.e(
            "startup: App launch to home feed finish " +
                (SystemClock.elapsedRealtime() - RsApplication.appContext.appStartedAt) + "ms"
        )
        if (hasRenderedFeedContent) {
            clearLaunchSpinner(SpinnerClearReason.HAPPY_PATH)
        }
        notifyDelegate.notifyChange(
            NotifyType.ACTIVITIES,
            0,
            activitiesFetcher.state.items.size,
            activitiesFetcher.state.items.toList()
        )
        // Marks the first frame drawn after the activities were delivered.
        Handler(Looper.getMainLooper()).post {
            // Posting to the main looper and then registering a frame callback marks the first
            // frame after the current main-thread work.
            Choreographer.getInstance().postFrameCallback {
                ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FIRST_FRAME_VISIBLE)
            }
        }
    }

    // Watchdog for a load that yields nothing. After CoilNetworkOptimizer.failedFetchTimeout it
    // forces a refresh if the feed is still empty and no For You recovery is running. A call made
    // while the watchdog is pending, or after 20 forced tries, resets the refresh state instead.
    fun watchForNoData() {
        // Don't schedule another timeout if we already gave up.
        if (spinnerGaveUp.value) return
        if (lateRefreshJob?.isActive == true || forcedRefreshTries >= 20) {
            resetRefresh()
        } else {
            lateRefreshJob?.cancel()
            lateRefreshJob = CoroutineScope.ioScope.launch {
                try {
                    delay(CoilNetworkOptimizer.failedFetchTimeout)
                    val shouldForceStartupRefresh = shouldForceRefreshAfterNoDataTimeout(
                        activitiesFetcher.state.items.isEmpty(),
                        isForYouEmptyStateSettling,
                        activitiesFetcher.fetchPosts.isRetryingEmptyFetch.value,
                    )
                    if (shouldForceStartupRefresh) {
                        Timber.d("followTimeout: having to refresh")
                        // The try counter moves toward the limit of 20, and isForcedRefresh routes
                        // the next fetchData to forcedFetchData.
                        forcedRefreshTries++
                        isForcedRefresh = true
                        // The current fetch is cancelled and a load requested. The new refreshKey1
                        // set on Main then makes the screen run fetchData again.
                        fetchJob?.cancel()
                        refreshData.value = true
                        withContext(Dispatchers.Main) {
                            forceRefreshOnMain()
                        }
                    } else if (
                        activitiesFetcher.state.items.isEmpty() &&
                        (isForYouEmptyStateSettling || activitiesFetcher.fetchPosts.isRetryingEmptyFetch.value)
                    ) {
                        Timber.d("followTimeout: skipping force-refresh \u2014 For You empty recovery still in progress")
                    }
                } catch (it: Exception){
                    Timber.e(it, "lateRefreshJob interrupted")
                }
            }
        }
    }

    // Ends a refresh cycle: it cancels the watchdog and the fetch job and leaves forced mode with
    // the try counter at 0.
    private fun resetRefresh() {
        lateRefreshJob?.cancel()
        fetchJob?.cancel()
        isForcedRefresh = false
        forcedRefreshTries = 0
    }

    // The forced path fetches the activities first and then only the carousels that still need
    // data. At the end of the chain the refresh is reset and the delegate notified. Example: an
    // empty influencer carousel refetches both carousels, while a filled influencer carousel with
    // empty recently shopped refetches only recently shopped.
    private fun forcedFetchData(notifyDelegate: NotifyDelegate) {
        fetchJob = owner.lifecycleScope.launch(Dispatchers.IO) {
            if (influencerFetcher.state.items.isEmpty()) {
                fetchActivities(
                    runWhenDone = {
                        fetchRecentlyShopped {
                            fetchInfluencerCarousel {
                                resetRefresh()
                                notifyForActivities(notifyDelegate)
                            }
                        }
                    }
                )
            } else if (recentlyShoppedFetcher.state.carouselVM.itemContents.isEmpty()) {
                fetchActivities(
                    runWhenDone = {
                        fetchRecentlyShopped {
                            resetRefresh()
                            notifyForActivities(notifyDelegate)
                        }
                    }
                )
            } else {
                fetchActivities(
                    runWhenDone = {
                        resetRefresh()
                        notifyForActivities(notifyDelegate)
                    }
                )
            }
        }
    }

    // Loads the sales banners, then sets the gift-guide banner's visibility from
    // checkFeedForBanner for the Follow view.
    private suspend fun showBanner() {
        fetchBrazeSalesBanners()
        bannerVM.isVisible().value = GiftGuideBannerVM.checkFeedForBanner(
            GiftGuideBannerView.FOLLOW
        )
    }

    // Loads the Braze sales banners from disk, from the network and from the prefetch
    // cache, in that order, and shows the first non-empty result on screen.
    private suspend fun fetchBrazeSalesBanners() {

        // Disk snapshots are painted first, so banners can show before the SDK is ready. A live
        // result replaces them later.
        val persistedSnapshots = RsBrazeManager.getPersistedConsumerSalesBannerSnapshots()
        val persistedItems = persistedSnapshots.map { it.toSalesBannerUiModel() }
        if (persistedItems.isNotEmpty()) {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                salesBannerItems = persistedItems
            }
            logLaunchSourceSnapshots("disk", persistedSnapshots)
        }

        // Live cards are requested only after RsBrazeManager reports ready.
        RsBrazeManager.awaitReady()

        val liveCards = RsBrazeManager.fetchBrazeContentCards().filterActiveSalesBanners()
        if (liveCards.isNotEmpty()) {
            val liveItems = liveCards.map { it.toSalesBannerUiModel() }
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                salesBannerItems = liveItems
            }
            logLaunchSourceCards("live", liveCards)
            return
        }

        // The live fetch was empty but the disk had items, so the disk banners stay on screen.
        if (persistedItems.isNotEmpty()) {
            logLaunchSourceSnapshots("disk-kept", persistedSnapshots)
            return
        }

        val rereadSnapshots = RsBrazeManager.getPersistedConsumerSalesBannerSnapshots()
        val rereadItems = rereadSnapshots.map { it.toSalesBannerUiModel() }
        if (rereadItems.isNotEmpty()) {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                salesBannerItems = rereadItems
            }
            logLaunchSourceSnapshots("disk-reread", rereadSnapshots)
            return
        }

        // Forces a prefetch, then reads the cached cards with the same active-banner filter.
        RsBrazeManager.prefetchConsumerSalesBannersIfNeeded(force = true)
        val cachedCards = RsBrazeManager.getCachedConsumerSalesBanners().filterActiveSalesBanners()
        if (cachedCards.isNotEmpty()) {
            val prefetchedItems = cachedCards.map { it.toSalesBannerUiModel() }
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                salesBannerItems = prefetchedItems
            }
            logLaunchSourceCards("prefetch", cachedCards)
            return
        }

        // The check and the write happen together on Main. Banners already on screen from an
        // earlier pass are kept.
        val keptExistingPaint = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            if (salesBannerItems.isNotEmpty()) {
                true
            } else {
                salesBannerItems = emptyList()
                false
            }
        }
        if (keptExistingPaint) {
            logLaunchSourceCards("empty-kept-existing", emptyList())
            return
        }

        logLaunchSourceCards("empty", emptyList())
        // Nothing to show yet: retry the live fetch in the background.
        CoroutineScope.ioScope.launch {
            // This retry is not awaited, and it updates the list only when it finds cards.
            val retryCards = RsBrazeManager.fetchBrazeContentCards().filterActiveSalesBanners()
            if (retryCards.isNotEmpty()) {
                val retryItems = retryCards.map { it.toSalesBannerUiModel() }
                withContext(Dispatchers.Main) {
                    salesBannerItems = retryItems
                }
            }
        }
    }

    /**
     * Keeps only sales-banner cards (`feed_type == "sales_banner"`) that are
     * not expired, removed, or dismissed.
     */
    internal fun List<Card>.filterActiveSalesBanners(): List<Card> = filter {
        // A card without a feed_type extra does not match, so it is dropped.
        it.extras["feed_type"] == "sales_banner" &&
            !it.isExpired &&
            !it.isRemoved &&
            !it.isDismissed
    }

    /**
     * Log which banner cards are making the carousel render, identified by
     * their IDs.
     */
    internal fun logLaunchSourceCards(source: String, banners: List<Card>) {
        logLaunchSource(source, banners.map(Card::id))
    }

    /** Snapshot-typed sibling of [logLaunchSourceCards]. */
    private fun logLaunchSourceSnapshots(source: String, snapshots: List<SalesBannerSnapshot>) {
        logLaunchSource(source, snapshots.map { it.id })
    }

    // Logs at most four ids, each cut to 16 characters, followed by the count of the rest.
    // Example: six ids give four ids followed by ,+2.
    private fun logLaunchSource(source: String, ids: List<String>) {
        val top = ids.asSequence().take(LAUNCH_LOG_ID_LIMIT).joinToString(",") { it.take(LAUNCH_LOG_ID_CHAR_LIMIT) }
        val overflow = if (ids.size > LAUNCH_LOG_ID_LIMIT) ",+${ids.size - LAUNCH_LOG_ID_LIMIT}" else ""
        Timber.e("ANDROID-1334-LAUNCH source=%s size=%d ids=[%s]", source, ids.size, top + overflow)
    }

    // Fetch the influencer carousel
    private fun fetchInfluencerCarousel(runWhenDone: () -> Unit) {
        // Visibility follows each result, so an empty fetch hides the influencer carousel again.
        influencerFetcher.fetchData { items ->
            influencerFetcher.state.isVisible.value = items.isNotEmpty()
            runWhenDone()
        }
    }

    /**
     * Fetch the recently-shopped rail's data. Once a fetch returns a non-empty
     * collection the fetcher's `isVisible` flag is turned on; later fetches
     * never turn it back off here.
     */
    fun fetchRecentlyShopped(runWhenDone: () -> Unit) {
        recentlyShoppedFetcher.fetchData { gallery ->
            if (!recentlyShoppedFetcher.isVisible.value) {
                recentlyShoppedFetcher.isVisible.value = gallery.isNotEmpty()
            }
            runWhenDone()
        }
    }

    // While a fetch is in flight, a further request is queued and drained once it completes.
    private fun fetchActivities(
        runWhenDone: () -> Unit = {},
        offlineFallback: TabFeedSnapshot? = null,
        offlineFallbackSegmentId: String? = null
    ) {
        // Outside forced mode the feed source is rederived from the selected segment. In forced
        // mode the fetcher keeps the source it had before the refresh.
        if (!isForcedRefresh) {
            val interestId = (getSelectedSegment() as? HomeFeedSegment.Interest)?.interestId
            activitiesFetcher.showForYou = isAllSegmentSelected() || interestId != null
            activitiesFetcher.interestId = interestId
        }
        // Each For You request restarts the 15-second grace period, even a request that ends up
        // queued below.
        if (activitiesFetcher.showForYou) {
            armForYouEmptyStateGrace()
        }
        if (isFetchingActivities) {
            pendingFetchActivities = true
            return
        }
        isFetchingActivities = true
        // The source is captured at request time so the callback can tell whether the result still
        // matches the selected feed.
        val wasForYou = activitiesFetcher.showForYou
        val wasInterestId = activitiesFetcher.interestId
        activitiesFetcher.fetchData { data ->
            if (isFetchActivitiesResultCurrent(wasForYou, activitiesFetcher.showForYou, wasInterestId, activitiesFetcher.interestId)) {
                // When the response is empty and the device is offline on the tab the fallback was
                // prepared for, the cached snapshot is restored instead of showing nothing.
                if (data.isEmpty() && offlineFallbackSegmentId == getSelectedSegment().id &&
                    segmentAllowsEmptyResponseCacheFallback(getSelectedSegment()) &&
                    offlineFallback != null && !NetworkUtilities.isOnline()
                ) {
                    restoreCache(activitiesFetcher.fetchPosts, offlineFallback)
                }
                // An empty result outside For You loads the recommended rows.
                if (data.isEmpty() && !activitiesFetcher.showForYou) {
                    recommendedFetcher.fetchRecommendedData()
                }
                // The timestamp goes to the tab selected at completion, which the check above has
                // tied to the requested feed.
                stampFetch(getSelectedSegment().id)
            } else {
                Timber.d(
                    "fetchActivities: ignoring stale completion (wasForYou=%s, nowForYou=%s, wasInterest=%s, nowInterest=%s)",
                    wasForYou, activitiesFetcher.showForYou, wasInterestId, activitiesFetcher.interestId
                )
            }
            showNewPostsBanner.value = false
            isFetchingActivities = false
            // runWhenDone runs before the drain, so callers such as fetchData finish their step
            // before a queued fetch starts.
            runWhenDone()
            // Example: a For You fetch completes with posts rendered while a request for the same
            // interest is queued, so the queue is dropped. If the user had moved to Following
            // meanwhile, the queued fetch would run.
            val shouldDrain = shouldDrainPendingFetchActivities(
                pendingFetchActivities, activitiesFetcher.showForYou, hasRenderedFeedContent,
                wasForYou, wasInterestId, activitiesFetcher.interestId
            )
            pendingFetchActivities = false
            if (shouldDrain) {
                // Draining into For You after a result that was not For You first clears the
                // recommended rows and the old feed.
                if (activitiesFetcher.showForYou && !wasForYou) {
                    clearRecommendedContent()
                    activitiesFetcher.fetchPosts.onRefresh()
                    activitiesFetcher.state.items.clear()
                }
                fetchActivities()
            }
        }
    }

    // Scrolling is requested through the generation counter, and runWhenDone runs right away,
    // before the feed has actually scrolled.
    override fun scrollToTop(runWhenDone: () -> Unit) {
        requestFeedScrollToTop()
        runWhenDone()
    }

    override fun wishForProduct(product: Product) {
        wishCollectionViewModel.wishForProduct(product, false)
    }

    override fun unWishForProduct(product: Product) {
        wishCollectionViewModel.unWishForProduct(product)
    }

    // Clears an earlier give-up and requests a reload with a new refresh key.
    override fun refreshScreen() {
        spinnerGaveUp.value = false
        refreshData.value = true
        refreshKey1.value = UUID.randomUUID().toString()
    }

    override fun cancelRefresh() {
        isRefresh.value = false
    }

    /**
     * Starts the forced refresh: a new refreshKey1 makes the screen run fetchData again, which takes
     * the forced path while isForcedRefresh is set.
     */
    private fun forceRefreshOnMain() {
        refreshKey1.value = UUID.randomUUID().toString()
    }

    // Refreshes the session for Auth0 users first, then starts the publish flow: a StartWPFEvent
    // on MainBus when the creator web test is on, and InfluencerActivity otherwise.
    fun floatingActionButtonClick(context: Context) {
        refreshAuth0 {
            if (ABTest.isCreatorWeb()) {
                MainBus.sBus.post(StartWPFEvent())
            } else {
                callInfluencer(context)
            }
        }
    }

    // For Auth0 users, runWhenDone is handed to the imported refreshAuth0 on the IO scope. For all
    // other users it runs at once on the caller's thread.
    private fun refreshAuth0(runWhenDone: () -> Unit) {
        if (Shortcuts.isUserAuth0()) {
            CoroutineScope.ioScope.launch {
                refreshAuth0Action(runWhenDone)
            }
        } else {
            runWhenDone()
        }
    }

    private fun callInfluencer(context: Context) {
        Eventing.logEventAction("/publish/start")
        val intent = Intent(context, InfluencerActivity::class.java)
        // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TOP brings an
        // existing InfluencerActivity forward by clearing the activities above it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        with(KotlinExtensions) {
            intent.startActivity(context)
        }
    }

    /**
     * Whether any feed source (rendered feed, sales banners, influencers,
     * recently shopped, recommended) currently has something to render.
     */
    internal fun anySourceHasData(): Boolean {
        // Tests substitute a predicate through [hasDataSourceForTest].
        hasDataSourceForTest?.let { return it() }
        // runCatching so a source that can't be read yet counts as empty.
        val hasFeedPosts = runCatching { hasRenderedFeedContent }.getOrDefault(false)
        val hasSalesBanner = runCatching { salesBannerItems.isNotEmpty() }.getOrDefault(false)
        val hasInfluencerData = runCatching { influencerFetcher.state.items.isNotEmpty() }.getOrDefault(false)
        val hasRecentlyShopped = runCatching { recentlyShoppedFetcher.state.item.ltksWithProduct.isNotEmpty() }.getOrDefault(false)
        val hasRecommendedProductData = runCatching { recommendedFetcher.state.items.isNotEmpty() }.getOrDefault(false)

        // A single source with data is enough, and it starts the spinner's grace clock.
        return hasFeedPosts || hasSalesBanner || hasInfluencerData || 
            hasRecentlyShopped || hasRecommendedProductData
    }

    /**
     * Per-source item counts for diagnostics; a source that can't be read
     * reports -1.
     *  - feed: [getRenderedFeedCount]
     *  - salesBanners: [salesBannerItems.size]
     *  - influencers: [influencerFetcher.state.items.size]
     *  - recentlyShoppedLtks: [recentlyShoppedFetcher.state.item.ltksWithProduct.size]
     *  - recommendedProducts: [recommendedFetcher.state.items.size]
     */
    private fun perSourceItemCounts(): String {
        val feed = runCatching { renderedFeedCount }.getOrDefault(-1)
        val sb = runCatching { salesBannerItems.size }.getOrDefault(-1)
        val inf = runCatching { influencerFetcher.state.items.size }.getOrDefault(-1)
        val rs = runCatching { recentlyShoppedFetcher.state.item.ltksWithProduct.size }.getOrDefault(-1)
        val rec = runCatching { recommendedFetcher.state.items.size }.getOrDefault(-1)
        // Example output: act=12 sb=1 inf=0 rs=-1 rec=0 when the recently shopped source could not
        // be read.
        return "act=$feed sb=$sb inf=$inf rs=$rs rec=$rec"
    }

    /**
     * Clears [isRefresh] (hiding the spinner) and marks the reason's cold-launch
     * phase via [ColdLaunchTrace]. Does nothing if the spinner is already cleared.
     *
     * Side effect for [SpinnerClearReason.FORCE_CLEAR_30S_NO_DATA] only:
     * sets [spinnerGaveUp] = true and cancels any in-flight startup work
     * ([fetchJob], [showBannerJob], [lateRefreshJob]).
     */
    internal fun clearLaunchSpinner(reason: SpinnerClearReason) {
        if (!isRefresh.value) return
        ColdLaunchTrace.mark(reason.coldLaunchPhase)
        Timber.d("ANDROID-1538-SPINNER reason=%s %s", reason.name, perSourceItemCounts())
        isRefresh.value = false
        // Records the reason, which the next non-forced fetchData resets.
        lastSpinnerClearReason = reason

        if (reason == SpinnerClearReason.FORCE_CLEAR_30S_NO_DATA) {
            spinnerGaveUp.value = true
            fetchJob?.cancel()
            showBannerJob?.cancel()
            lateRefreshJob?.cancel()
        }
    }

    /**
     * Spinner-timeout driver. Runs the timeout loop with a 10s and a 30s threshold,
     * polling [isRefresh] every 100ms and clearing the spinner through
     * [clearLaunchSpinner].
     */
    private suspend fun runSpinnerTimeoutLogic() {
        runSpinnerTimeoutLoop(
            SPINNER_DATA_ARRIVED_GRACE_MS,
            SPINNER_HARD_CAP_MS,
            SPINNER_POLL_INTERVAL_MS,
            { isRefresh.value },
            ::anySourceHasData,
            ::clearLaunchSpinner,
        )
    }

    // Cancels any running spinner timeout and starts a new one.
    internal fun startSpinnerTimeout(owner: LifecycleOwner) {
        spinnerTimeoutJob?.cancel()
        // Runs on Main, where isRefresh is read and cleared. Being in the owner's lifecycle scope,
        // the loop stops with the owner.
        spinnerTimeoutJob = owner.lifecycleScope.launch(Dispatchers.Main) {
            runSpinnerTimeoutLogic()
        }
    }

    /** The feed screen entered composition: peeks for posts newer than the feed's head. */
    fun onScreenEnter() {
        schedulePeekFetch()
    }

    /** The feed screen left composition: its scroll position is kept for the next entry. */
    fun onScreenExit() {
        saveScrollPosition()
    }

    /**
     * The grid reached its last item with interest-led discovery on: the recommended carousels
     * below the feed are fetched when the feed's state allows them.
     */
    fun enterDiscovery() {
        fetchRecommendedIfNeeded(this)
    }

    /** Ids of the feed posts that came on screen; each is handed to [onFeedPostShown] once. */
    val postsShownSet: MutableSet<String> = mutableSetOf()

    /** A feed post came on screen for the first time: its video, if it has one, starts preloading. */
    fun onFeedPostShown(post: PostV3, context: Context) {
        // Only the first media object of type video counts, and a missing or blank URL skips the
        // preload.
        val url = post.mediaObjects.firstOrNull { it.type == "video" }?.mediaCdnUrl?.takeIf { it.isNotBlank() } ?: return
        LtkVideoPreloadManager.announceVisibleUrls(context, "following", listOf(url))
    }

    /** True once this screen recorded an empty Following feed with no follow suggestions. */
    var followSuggestionsRecordDone: Boolean = false

    /** The home feed's stored flags. */
    val prefs = HomePrefs()

    /** Flags of the home feed kept in [homePrefs]. */
    inner class HomePrefs {
        /** True once an empty Following feed with no follow suggestions was reported on this device. */
        val followSuggestionsActivitiesEmpty: Boolean
            get() = homePrefs.getBoolean(PREF_FOLLOW_SUGGESTIONS_ACTIVITIES_EMPTY, false)
    }

    /**
     * The Following feed and its follow suggestions both finished loading empty: the empty home
     * feed result is reported and remembered in [prefs].
     */
    fun followSuggestionsActivitiesLoadingDoneEvent() {
        // The flag is written before the event is logged, and nothing in this class clears it.
        homePrefs.edit().putBoolean(PREF_FOLLOW_SUGGESTIONS_ACTIVITIES_EMPTY, true).apply()
        Eventing.logEvent("home-feed/results", JSONObject().apply {
            put("home_feed_empty", true)
            put("home_feed_results", 0)
        })
    }

    override fun onTabSelected() {}
}

/**
 * Spinner limits: the spinner clears 10 seconds after data arrives in time, is force-cleared at 30
 * seconds when no data came, and is checked every 100 ms.
 */
internal const val SPINNER_HARD_CAP_MS = 30_000L
internal const val SPINNER_DATA_ARRIVED_GRACE_MS = 10_000L
internal const val SPINNER_POLL_INTERVAL_MS = 100L

/**
 * Tab cache age limits used by resolveTabSwitchAction: under 2 minutes the cache is fresh, and on
 * Following under 5 minutes it is still restorable.
 */
internal const val TTL_FRESH_MS = 2 * 60_000L   // 2 min
internal const val TTL_STALE_MS = 5 * 60_000L   // 5 min
private const val CROSS_TAB_DEDUP_WINDOW = 0
private const val MAX_CACHED_TAB_SEGMENTS = 4
private const val PREF_SELECTED_SEGMENT_ID = "home.selectedSegmentId"
/**
 * How long an empty For You result stays hidden after each For You request.
 */
private const val FOR_YOU_EMPTY_STATE_GRACE_MS = 15_000L
private const val HOME_INTEREST_EMPTY_RETRY_BASE_DELAY_MS = 1_500L
private const val MAX_HOME_INTEREST_EMPTY_RETRIES = 2
private const val LAUNCH_LOG_ID_LIMIT = 4
private const val LAUNCH_LOG_ID_CHAR_LIMIT = 16
private const val PREFETCH_RETRY_DELAY_MS = 2_000L
private const val PREFETCH_RETRY_MAX = 3
private const val HOME_INTEREST_REFRESH_MIN_INTERVAL_MS = 15_000L
private const val HOME_INTEREST_STALE_REFRESH_MS = 45 * 60 * 1_000L
private const val INTEREST_TRANSLATION_RECOVERY_MIN_INTERVAL_MS = 10_000L
private const val PREF_CURATED_INTEREST_IDS = "home.curatedInterestIds"
private const val PREF_FOLLOW_SUGGESTIONS_ACTIVITIES_EMPTY = "home.followSuggestionsActivitiesEmpty"
private const val VVF_RETURN_RESUME_SUPPRESS_WINDOW_MS = 4_000L

/**
 * Index of the segment matching [targetId] by id, by `interest:`-keyed id or by interest id;
 * -1 when the target is blank or not found.
 */
internal fun findSegmentIndexForTargetId(
    segments: List<HomeFeedSegment>,
    targetId: String?,
): Int {
    // Example: target x matches a segment whose id is x, a segment whose id is interest:x, or an
    // interest chip with interestId x. The target interest:x also matches interestId x through the
    // stripped prefix.
    val normalizedTarget = targetId?.trim()?.takeIf { it.isNotEmpty() } ?: return -1
    val keyedTarget = "interest:$normalizedTarget"
    val bareTarget = normalizedTarget.removePrefix("interest:")
    return segments.indexOfFirst { segment ->
        segment.id == normalizedTarget || segment.id == keyedTarget ||
            (segment as? HomeFeedSegment.Interest)?.interestId == bareTarget
    }
}

/** Index of the Following tab, falling back to Recommended (or 0 when neither is present). */
internal fun followingSegmentIndex(
    segments: List<HomeFeedSegment>,
): Int {
    // The -1 from indexOf is coerced to 0, so a row without Recommended still yields a valid
    // index.
    val recommendedIndex = segments.indexOf(HomeFeedSegment.Recommended).coerceAtLeast(0)
    return segments.indexOf(HomeFeedSegment.Following).takeIf { it >= 0 } ?: recommendedIndex
}

/**
 * Picks the segment id to keep selected after the interest row is rebuilt. The live id is kept
 * while it is still available; otherwise the persisted id is used if available, then
 * Recommended, then Following, and finally the live id.
 */
internal fun resolveInterestRowRebuildTargetId(
    liveSegmentId: String,
    persistedSegmentId: String?,
    availableSegmentIds: Set<String>,
): String {
    if (liveSegmentId in availableSegmentIds) return liveSegmentId
    val persisted = persistedSegmentId?.trim()?.takeIf { it.isNotEmpty() }
    return when {
        persisted != null && persisted in availableSegmentIds -> persisted
        HomeFeedSegment.Recommended.id in availableSegmentIds -> HomeFeedSegment.Recommended.id
        HomeFeedSegment.Following.id in availableSegmentIds -> HomeFeedSegment.Following.id
        else -> liveSegmentId
    }
}

/**
 * After an interest row rebuild, only the pager index needs remapping when the restored
 * segment is the same logical segment as before.
 */
internal fun shouldRemapIndexOnlyAfterInterestRowRebuild(
    previousLogicalSegmentId: String,
    restoredSegmentId: String,
): Boolean = previousLogicalSegmentId == restoredSegmentId

/**
 * Initial pager segment for Home. Without interest-led discovery the Following tab is used.
 * When For You replaces Following, Recommended is used. Otherwise the persisted segment is
 * restored if present; a missing persisted segment other than Following falls back to
 * Recommended.
 */
internal fun resolveInitialSegmentIndex(
    segments: List<HomeFeedSegment>,
    interestLedDiscoveryEnabled: Boolean,
    showForYouInsteadOfFollowing: Boolean,
    persistedSegmentId: String? = null,
): Int {
    // Example: with the flag on, no For You request, and a persisted interest id missing from the
    // row, the result is Recommended. A persisted Following id missing from the row gives
    // Following's index or its fallback.
    if (!interestLedDiscoveryEnabled) {
        return followingSegmentIndex(segments)
    }
    if (showForYouInsteadOfFollowing) {
        return segments.indexOf(HomeFeedSegment.Recommended).coerceAtLeast(0)
    }
    val persistedTabId = persistedSegmentId?.trim()?.takeIf { it.isNotEmpty() }
    if (persistedTabId != null) {
        val persistedTabIndex = segments.indexOfFirst { it.id == persistedTabId }
        if (persistedTabIndex >= 0) return persistedTabIndex
        // A persisted segment that is not in the row and is not Following falls back to Recommended.
        if (persistedTabId != HomeFeedSegment.Following.id) {
            return segments.indexOf(HomeFeedSegment.Recommended).coerceAtLeast(0)
        }
    }
    return followingSegmentIndex(segments)
}

/**
 * Empty-state fallback: move to Following only when neither Following nor For You is selected
 * and a distinct Following tab exists.
 */
internal fun shouldFallBackToFollowingWhenEmpty(
    isFollowingSegmentSelected: Boolean,
    followingSegmentIndex: Int,
    selectedSegmentIndex: Int,
    isForYouSegmentSelected: Boolean = false,
): Boolean =
    !isFollowingSegmentSelected &&
        !isForYouSegmentSelected &&
        followingSegmentIndex >= 0 &&
        followingSegmentIndex != selectedSegmentIndex

/**
 * A pending fetch-activities request is drained unless For You is showing already-rendered
 * content from a completed For You fetch for the same interest.
 */
internal fun shouldDrainPendingFetchActivities(
    pendingFetchActivities: Boolean,
    showForYou: Boolean,
    hasRenderedFeedContent: Boolean,
    completedFetchWasForYou: Boolean,
    completedInterestId: String? = null,
    currentInterestId: String? = null,
): Boolean =
    pendingFetchActivities &&
        (!showForYou || !hasRenderedFeedContent || (!completedFetchWasForYou) || completedInterestId != currentInterestId)

/**
 * A completed fetch still matches the live feed when both are For You or both are not, and for For
 * You only if the interest id is also unchanged (null for the plain feed). Example: completed For
 * You with null, now For You with x, is stale.
 */
internal fun isFetchActivitiesResultCurrent(
    completedFetchWasForYou: Boolean,
    showForYou: Boolean,
    completedInterestId: String? = null,
    currentInterestId: String? = null,
): Boolean =
    completedFetchWasForYou == showForYou &&
        (!showForYou || completedInterestId == currentInterestId)

/** Two segment rows are the same when their ids match in order. */
internal fun isSameSegmentRow(
    current: List<HomeFeedSegment>,
    fresh: List<HomeFeedSegment>,
): Boolean = current.map { it.id } == fresh.map { it.id }

/** Only the Following tab hydrates from its cache. */
internal fun segmentAllowsCachedHydration(segment: HomeFeedSegment): Boolean = segment == HomeFeedSegment.Following

/** Recommended and interest tabs may fall back to the cache on an empty response. */
internal fun segmentAllowsEmptyResponseCacheFallback(segment: HomeFeedSegment): Boolean =
    segment == HomeFeedSegment.Recommended || segment is HomeFeedSegment.Interest

/**
 * Stale-while-revalidate matrix. A fresh cache on any tab is restored silently. On Following,
 * a stale cache is restored with a background refetch and an expired one is fully refetched;
 * other tabs restore with a background refetch.
 */
internal fun resolveTabSwitchAction(
    segment: HomeFeedSegment,
    hasCached: Boolean,
    cacheAgeMs: Long,
): TabSwitchAction = when {
    // Example: an interest tab cached 10 minutes ago is neither fresh nor Following, so it is
    // restored with a background refetch. A tab with no cache is fully refetched.
    !hasCached -> TabSwitchAction.FULL_REFETCH
    cacheAgeMs < TTL_FRESH_MS -> TabSwitchAction.SILENT_RESTORE
    segmentAllowsCachedHydration(segment) && cacheAgeMs < TTL_STALE_MS ->
        TabSwitchAction.RESTORE_AND_BACKGROUND_REFETCH
    segmentAllowsCachedHydration(segment) -> TabSwitchAction.FULL_REFETCH
    else -> TabSwitchAction.RESTORE_AND_BACKGROUND_REFETCH
}

/**
 * Spinner timeout driver. Polls [isSpinnerVisible] every [pollIntervalMs]; once
 * [anySourceHasData] reports data the grace clock starts, and on expiry [clearSpinner] fires.
 * [hardCapMs] force-clears the spinner when no data ever arrives. Returns as soon as the
 * spinner clears (by any path).
 */
internal suspend fun runSpinnerTimeoutLoop(
    graceMs: Long,
    hardCapMs: Long,
    pollIntervalMs: Long,
    isSpinnerVisible: () -> Boolean,
    anySourceHasData: () -> Boolean,
    clearSpinner: (SpinnerClearReason) -> Unit,
) {
    // nanoTime gives a monotonic elapsed time that wall-clock changes do not affect.
    val startNs = System.nanoTime()
    var firstDataObservedAtMs: Long? = null
    while (true) {
        val elapsed = (System.nanoTime() - startNs) / 1_000_000L
        if (!isSpinnerVisible()) return
        // Only the first sighting of data is recorded, so data disappearing later does not reset
        // the grace clock.
        if (firstDataObservedAtMs == null && anySourceHasData()) {
            firstDataObservedAtMs = elapsed
        }
        when {
            // Case 1: no data ever arrived; hard cap force-clears.
            elapsed >= hardCapMs && firstDataObservedAtMs == null -> {
                clearSpinner(SpinnerClearReason.FORCE_CLEAR_30S_NO_DATA)
                return
            }
            // Case 2: data DID arrive but spinner still visible past effective deadline → extended clear.
            firstDataObservedAtMs != null && firstDataObservedAtMs > graceMs -> {
                // Example: data first seen at 12 seconds gives a deadline of 22 seconds. Data
                // first seen at 25 seconds gives 35 seconds, capped at 30 seconds.
                val effectiveDeadline = firstDataObservedAtMs + graceMs
                if (elapsed >= minOf(effectiveDeadline, hardCapMs)) {
                    clearSpinner(SpinnerClearReason.FORCE_CLEAR_EXTENDED)
                    return
                }
            }
            // Case 3: normal grace-expiry clear.
            firstDataObservedAtMs != null && firstDataObservedAtMs <= graceMs && elapsed >= graceMs -> {
                clearSpinner(SpinnerClearReason.FORCE_CLEAR_10S)
                return
            }
        }
        // The loop re-checks every pollIntervalMs, so each deadline can fire up to one interval
        // late.
        delay(pollIntervalMs)
    }
}

/** Cached tab segments to drop so only [maxSegments] survive (least recently fetched first, spares [protectSegmentId]). */
internal fun tabCacheSegmentsToEvict(
    cachedSegmentIds: Set<String>,
    lastFetchBySegmentId: Map<String, Long>,
    maxSegments: Int,
    protectSegmentId: String,
): List<String> {
    // Example: with five cached ids, a max of 4 and C protected, the id other than C with the
    // oldest fetch time is dropped. Ids that were never stamped sort as 0 and go first.
    if (cachedSegmentIds.size <= maxSegments) return emptyList()
    val excess = cachedSegmentIds.size - maxSegments
    return cachedSegmentIds
        .filter { it != protectSegmentId }
        .sortedBy { lastFetchBySegmentId[it] ?: 0L }
        .take(excess)
}

/**
 * Home interest refresh policy: requires the feature flag, a completed initial load, no refresh
 * in flight and [minIntervalMs] since the last attempt. Missing interest chips always refresh;
 * otherwise the last successful fetch must be stale and there must be new engagement.
 */
internal fun shouldAttemptHomeInterestRefresh(
    featureFlagEnabled: Boolean,
    didInitialLoadRun: Boolean,
    hasNoDynamicInterestChips: Boolean,
    isRefreshInFlight: Boolean,
    nowElapsedRealtimeMs: Long,
    lastAttemptElapsedRealtimeMs: Long,
    minIntervalMs: Long,
    lastSuccessfulFetchElapsedRealtimeMs: Long = 0L,
    staleThresholdMs: Long = Long.MAX_VALUE,
    hasNewEngagementSinceLastCheck: Boolean = false,
): Boolean {
    // Example: with chips present, a last success 50 minutes ago against a 45-minute threshold,
    // and new engagement, the refresh runs. Without new engagement it does not.
    if (!featureFlagEnabled || !didInitialLoadRun || isRefreshInFlight) return false
    if (nowElapsedRealtimeMs - lastAttemptElapsedRealtimeMs < minIntervalMs) return false
    if (hasNoDynamicInterestChips) return true
    if (nowElapsedRealtimeMs - lastSuccessfulFetchElapsedRealtimeMs < staleThresholdMs) return false
    return hasNewEngagementSinceLastCheck
}

/**
 * First-view correction applies only with interest-led discovery, on the first Home view of the
 * launch, with Following selected and no pending content deep link.
 */
internal fun shouldAttemptFirstEverHomeViewCorrection(
    interestLedDiscoveryEnabled: Boolean,
    isFirstHomeFeedViewThisLaunch: Boolean,
    isFollowingSegmentSelected: Boolean,
    hasPendingContentDeeplink: Boolean,
): Boolean =
    interestLedDiscoveryEnabled &&
        isFirstHomeFeedViewThisLaunch &&
        isFollowingSegmentSelected &&
        !hasPendingContentDeeplink

/**
 * After an interest row remap, a tab that was never fetched pulls its data directly, unless it
 * already has rendered content or a fetch is already running.
 */
internal fun shouldFetchActivitiesAfterInterestRowRemap(
    tabNeverFetched: Boolean,
    isFetchingActivities: Boolean,
    hasRenderedFeedContent: Boolean,
    isFetcherFetching: Boolean,
): Boolean =
    tabNeverFetched &&
        !isFetchingActivities &&
        !hasRenderedFeedContent &&
        !isFetcherFetching

/**
 * Recommended carousels are fetched only while empty. Following needs a finished, rendered feed
 * past the first fetch. For You fetches when confirmed empty without content, or with a
 * finished, rendered feed past the first fetch.
 */
internal fun shouldFetchHomeRecommendedCarousels(
    recommendedItemsEmpty: Boolean,
    isFollowingSegment: Boolean,
    isForYouSegment: Boolean,
    feedIsDone: Boolean,
    forYouConfirmedEmpty: Boolean,
    hasRenderedFeedContent: Boolean,
    isFirstFetch: Boolean,
): Boolean =
    recommendedItemsEmpty &&
        when {
            // Example: Following with a finished, rendered feed past the first fetch and no
            // recommended items fetches the carousels. An interest tab never does.
            isFollowingSegment -> !isFirstFetch && feedIsDone && hasRenderedFeedContent
            isForYouSegment ->
                (forYouConfirmedEmpty && !hasRenderedFeedContent) ||
                    (hasRenderedFeedContent && feedIsDone && !isFirstFetch)
            else -> false
        }

/**
 * Visible Recommended carousels show on Following once the feed is done; on For You when
 * confirmed empty without content, or when rendered content's feed is done.
 */
internal fun shouldShowHomeRecommendedCarousels(
    recommendedVisible: Boolean,
    isFollowingSegment: Boolean,
    isForYouSegment: Boolean,
    feedIsDone: Boolean,
    forYouConfirmedEmpty: Boolean,
    hasRenderedFeedContent: Boolean,
): Boolean = recommendedVisible &&
    when {
        // On Following, only the finished feed matters, not whether any posts rendered.
        isFollowingSegment -> feedIsDone
        isForYouSegment -> (forYouConfirmedEmpty && !hasRenderedFeedContent) || (hasRenderedFeedContent && feedIsDone)
        else -> false
    }

/**
 * After the no-data timeout, force a refresh only when the items are empty and neither the For
 * You empty state is settling nor an empty fetch is being retried.
 */
internal fun shouldForceRefreshAfterNoDataTimeout(
    itemsEmpty: Boolean,
    isForYouEmptyStateSettling: Boolean,
    isRetryingEmptyFetch: Boolean,
): Boolean = itemsEmpty && !isForYouEmptyStateSettling && !isRetryingEmptyFetch
