package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.banner.viewmodels.BaseBannerVM
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BrandBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.CreatorRecsBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.TrendingProductsBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.VideoRecsBreakerVM
import com.cyrorio.liketoknowit.compose.following.interfaces.IFollowingType
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.startup.debug.ColdLaunchTrace
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FollowingScreenVM(
    private val owner: LifecycleOwner,
) : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen,
    ScrollToTopDelegate, WishForProductDelegate, KoinComponent {

    var component: Any? = null
    var fetchJob: Job? = null
    internal var hasDataSourceForTest: (() -> Boolean)? = null
    private var isFetchingActivities: Boolean = false
    private var isForcedRefresh: Boolean = false
    private var lastSpinnerClearReason: SpinnerClearReason? = null
    private var showBannerJob: Job? = null
    private var spinnerTimeoutJob: Job? = null
    private var bannerVM: BaseBannerVM = BaseBannerVM("", "") {}
    private var salesBannerVMs: List<BaseBannerVM> = emptyList()
    private var activitiesFetcher: ActivitiesFetcher = ActivitiesFetcher(owner)
    private var influencerFetcher: InfluencerCarouselFetcher = InfluencerCarouselFetcher(owner)
    private var recentlyShoppedFetcher: RecentlyShoppedFetcher = RecentlyShoppedFetcher(owner)
    private var recommendedFetcher: RecommendedFetcher = RecommendedFetcher(owner)
    var delegate: FollowingViewModel = FollowingViewModel(this, owner)
    private var brandBreakerState: BrandBreakerVM = BrandBreakerVM()
    private var creatorRecsBreakerState: CreatorRecsBreakerVM = CreatorRecsBreakerVM()
    private var videoRecsBreakerState: VideoRecsBreakerVM = VideoRecsBreakerVM()
    private var trendingProductsBreakerState: TrendingProductsBreakerVM = TrendingProductsBreakerVM()
    var staticLoaderState: LoaderVM = LoaderVM()
    var refreshLoaderState: LoaderVM = LoaderVM()

    // Resets banners, fetchers and breakers to a fresh state.
    fun clear(state: FollowingScreenVM, delegate: IFollowingType?) {
        // Replacing the fetchers and breaker states drops results from the previous session. The
        // brand breaker is kept because fetchData reloads it with forceReload anyway.
        bannerVM = BaseBannerVM("", "") {}
        salesBannerVMs = emptyList()
        salesBannerItems = emptyList()
        val fetcher = ActivitiesFetcher(owner)
        // onRefresh runs before the fetcher is published, so nothing can read it in a half-reset
        // state. parentState then points back at the state passed in.
        fetcher.fetchPosts.onRefresh()
        activitiesFetcher = fetcher
        fetcher.state.parentState = state
        influencerFetcher = InfluencerCarouselFetcher(owner)
        recentlyShoppedFetcher = RecentlyShoppedFetcher(owner)
        recommendedFetcher = RecommendedFetcher(owner)
        // The old creator-recs state is cleared before it is replaced, so it does not keep its
        // contents.
        creatorRecsBreakerState.clear()
        creatorRecsBreakerState = CreatorRecsBreakerVM()
        videoRecsBreakerState = VideoRecsBreakerVM()
        trendingProductsBreakerState = TrendingProductsBreakerVM()
        this.delegate = FollowingViewModel(this, owner)
        // This is the IFollowingType parameter, not the FollowingViewModel property it shadows. It
        // must be set after recommendedFetcher is recreated, or the new fetcher would have no
        // delegate.
        recommendedFetcher.delegate = delegate
        resetLazyGridScrollToTop()
    }

    override fun fetchData(owner: LifecycleOwner, notifyDelegate: NotifyDelegate, keyData: KeyData?) {
        // If the segments were not loaded here, they are refreshed instead, so each fetch leaves
        // them up to date.
        if (!loadHomeInterestSegmentsIfNeeded()) {
            refreshHomeInterestSegments("home-fetch-data")
        }
        brandBreakerState.loadBrands(forceReload = true)
        creatorRecsBreakerState.load()
        videoRecsBreakerState.load()
        // Trending products load only when the all segment is selected.
        if (isAllSegmentSelected()) {
            trendingProductsBreakerState.load()
        }
        // A forced refresh takes its own path and returns early. It skips the spinner timeout, the
        // banner and the three-step fetch below.
        if (isForcedRefresh) {
            isFetchingActivities = false
            forcedFetchData(notifyDelegate)
            return
        }
        // Any earlier timeout and clear reason are dropped, so a previous fetch cannot clear this
        // fetch's spinner.
        spinnerTimeoutJob?.cancel()
        lastSpinnerClearReason = null
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_DATA_BEGIN)
        // Cancelling the earlier job keeps at most one banner load running.
        showBannerJob?.cancel()
        showBannerJob = owner.lifecycleScope.launch(Dispatchers.IO) {
            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_SHOW_BANNER_BEGIN)
            showBanner()
            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_SHOW_BANNER_END)
        }
        startSpinnerTimeout(owner)
        // Recently shopped, influencer carousel and activities are started in this fixed order in
        // one IO coroutine.
        fetchJob = owner.lifecycleScope.launch(Dispatchers.IO) {
            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_RECENTLY_SHOPPED_BEGIN)
            fetchRecentlyShopped {
                ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_RECENTLY_SHOPPED_END)
            }
            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_INFLUENCER_BEGIN)
            fetchInfluencerCarousel {
                ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_INFLUENCER_END)
            }

            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_ACTIVITIES_BEGIN)
            fetchActivities({
                ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FETCH_ACTIVITIES_END)
                // The refresh is reset before notifying, so listeners see the refresh as finished.
                resetRefresh()
                notifyForActivities(notifyDelegate)
            })
        }
    }

    private fun notifyForActivities(notifyDelegate: NotifyDelegate) {
        Timber.e(
            "startup: App launch to home feed finish " +
                (SystemClock.elapsedRealtime() - RsApplication.appContext.appStartedAt) + "ms"
        )
        // The launch spinner is cleared only once feed content has rendered. Otherwise it waits
        // for the timeout or another clear reason.
        if (hasRenderedFeedContent) {
            clearLaunchSpinner(SpinnerClearReason.HAPPY_PATH)
        }
        // The whole list is reported as changed, from index 0 through its full size.
        notifyDelegate.notifyChange(
            NotifyType.ACTIVITIES,
            0,
            activitiesFetcher.state.items.size,
            activitiesFetcher.state.items
        )
        // Marks the first frame drawn after the activities were delivered.
        Handler(Looper.getMainLooper()).post {
            // Posting to the main looper first means Choreographer is obtained on the main thread.
            // The frame callback then fires on the next frame after that post runs.
            Choreographer.getInstance().postFrameCallback {
                ColdLaunchTrace.mark(ColdLaunchTrace.Phase.FOLLOWING_FIRST_FRAME_VISIBLE)
            }
        }
    }
}
