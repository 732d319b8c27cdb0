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

/**
 * Every default fetcher and the default header VM are built with the same owner. The default grid
 * flag is true only when the stored layout type for "MY_FEED_LAYOUT_MANAGER" equals 1.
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
        feedLayoutType = "MY_FEED_LAYOUT_MANAGER",
        layoutKey = "/layout-toggle/feed",
        isGrid = mutableStateOf(LtksAdapterHelper.getLayoutManagerTypeByName("MY_FEED_LAYOUT_MANAGER") == 1)
    )
) : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen, ScrollToTopDelegate, WishForProductDelegate, KoinComponent {

    private var component: Any? = null
    private var connectionChangeSubscriber: ConnectionChangeSubscriber? = null
    // @Volatile makes writes visible across threads. It does not make a check followed by a set
    // atomic.
    @Volatile
    private var didLoadInterestSegments: Boolean = false
    private var engagementFlushCountAtLastHomeInterestCheck: Int = 0
    private var fetchJob: Job? = null
    @Volatile
    private var forYouConfirmedEmptyAutoRetried: Boolean = false
    private var forYouEmptyStateGraceJob: Job? = null
    private var forcedRefreshTries: Int = 0
    private var hasDataSourceForTest: (() -> Boolean)? = null
    private var homeInterestEmptyRetryCount: Int = 0
    @Volatile
    private var homeInterestRefreshInFlight: Boolean = false
    @Volatile
    private var interestRecoveryInFlight: Boolean = false
    private var isFetchingActivities: Boolean = false
    private var lastHomeInterestFetchCompletedMs: Long = 0L
    private var lastHomeInterestRefreshAttemptMs: Long = 0L
    private var lastInterestRecoveryAttemptMs: Long = 0L
    private var lastPeekHeadPostId: String? = null
    private var lastSpinnerClearReason: SpinnerClearReason? = null
    private var lateRefreshJob: Job? = null
    private var observingConnectivity: Boolean = false
    private var observingCurateChanges: Boolean = false
    private var peekJob: Job? = null
    private var pendingFetchActivities: Boolean = false
    private var showBannerJob: Job? = null
    private var spinnerTimeoutJob: Job? = null

    // The setter is private, so within this class only resetLazyGridScrollToTop replaces the grid
    // state.
    var gridState by mutableStateOf(LazyStaggeredGridState())
        private set

    /** Scroll position of the feed grid, kept for restoring it later. */
    private var savedScrollIndex: Int = 0
    private var savedScrollOffset: Int = 0

    /**
     * When `true`, [saveScrollPosition] records the top of the feed instead of the current position.
     */
    private var forceNextRestoreToTop: Boolean = false

    fun saveScrollPosition() {
        // While the flag is set, the saved position is always 0/0, whatever the grid currently
        // shows.
        if (forceNextRestoreToTop) {
            savedScrollIndex = 0
            savedScrollOffset = 0
            return
        }
        savedScrollIndex = gridState.firstVisibleItemIndex
        savedScrollOffset = gridState.firstVisibleItemScrollOffset
    }

    fun resetLazyGridScrollToTop() {
        // A fresh state starts at index 0 with offset 0. Because gridState is snapshot state,
        // readers recompose against the new instance. The saved position is also zeroed so a later
        // restore does not jump back down.
        gridState = LazyStaggeredGridState()
        savedScrollIndex = 0
        savedScrollOffset = 0
    }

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
        // This is set before the generation changes, so any saveScrollPosition call from here on
        // stores the top of the feed.
        forceNextRestoreToTop = true
        // Incrementing past Int.MAX_VALUE would overflow to Int.MIN_VALUE. The consumed counter is
        // reset first, so after the wrap the generation (1) is again ahead of it (0).
        if (_feedScrollToTopGeneration.intValue == Int.MAX_VALUE) {
            _feedScrollToTopConsumedGeneration.intValue = 0
            _feedScrollToTopGeneration.intValue = 1
        } else {
            _feedScrollToTopGeneration.intValue = _feedScrollToTopGeneration.intValue + 1
        }
    }

    val postReactionVM: PostReactionVM by inject()

    // This reads RsApplication.appContext while the object is being constructed, so the
    // application context must be set before this VM is created.
    private val homePrefs: SharedPreferences =
        RsApplication.appContext.getSharedPreferences("ltk_home_prefs", Context.MODE_PRIVATE)

    private val repo: FollowingRepository by inject()

    /** Interest-led discovery shows Following and Recommended; otherwise the static default segments. */
    val segments: SnapshotStateList<HomeFeedSegment> = mutableStateListOf(
        *(if (IsFeatureFlag.interestLedDiscoveryEnabled()) {
            arrayOf<HomeFeedSegment>(HomeFeedSegment.Following, HomeFeedSegment.Recommended)
        } else {
            HomeFeedSegment.staticDefault(false).toTypedArray()
        })
    )

    private val homeInterestRefreshLock = Any()
    // This runs during construction. segments is declared above it, so it is already filled when
    // initialSelectedSegmentIndex() is called.
    private val selectedSegmentIndex = mutableIntStateOf(initialSelectedSegmentIndex())
    var isForYouEmptyStateSettling by mutableStateOf(false)
    // LinkedHashMap keeps entries in insertion order, so iterating the cache returns tabs in the
    // order they were first stored.
    private val tabFeedCache: MutableMap<String, TabFeedSnapshot> = LinkedHashMap()
    private val tabFetchTimestamp: MutableMap<String, Long> = LinkedHashMap()
    val showNewPostsBanner: MutableState<Boolean> = mutableStateOf(false)

    override val videoContent: VideoContent = VideoContent(TabScreen.Feed.name)

    // Properties are initialized in declaration order, so this block runs before delegate, the
    // breaker states, followingSearch and everything declared below it. Calls made here must not
    // rely on those.
    init {
        activitiesFetcher.state.parentState = this
        syncActivitiesFeedSourceForSegment(selectedSegment)
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_VM_INIT)
        maybeCorrectSegmentForFirstEverHomeView()
    }

    override var delegate: FollowingViewModel = FollowingViewModel(this, owner)
    private var brandBreakerState = BrandBreakerVM()
    private var creatorRecsBreakerState = CreatorRecsBreakerVM()
    private var videoRecsBreakerState = VideoRecsBreakerVM()
    private var trendingProductsBreakerState = TrendingProductsBreakerVM()

    val followingSearch = FollowingSearchVM(isFollowing = true)

    private val wishCollectionViewModel: WishCollectionViewModel by inject()

    val videoManager : VideoManager by inject()

    var stopComposition: MutableState<Boolean> = mutableStateOf(false)


    var isForcedRefresh = false
    // refreshKey1 and oldRefreshKey1 get separate random UUIDs, so they start out unequal.
    val refreshKey1: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())
    var oldRefreshKey1: String = UUID.randomUUID().toString()
    val isRefresh: MutableState<Boolean> = mutableStateOf(false)
    var refreshData: MutableState<Boolean> = mutableStateOf(true)

    val spinnerGaveUp: MutableState<Boolean> = mutableStateOf(false)

    private var staticLoaderState = LoaderVM(size = 60.dp)
    // Both observable and isVisible are bound to the same isRefresh state.
    var refreshLoaderState = LoaderVM(
        observable = isRefresh,
        size = 45.dp,
        align = Alignment.TopCenter,
        isVisible = isRefresh
    )

    /** Sales banner items, held in snapshot state so readers recompose when the list is replaced. */
    var salesBannerItems: List<BaseBannerVM> by mutableStateOf(emptyList())

}
