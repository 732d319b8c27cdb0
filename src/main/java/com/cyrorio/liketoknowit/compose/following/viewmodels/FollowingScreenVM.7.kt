/*
 * Gathers the state of a following tab screen in one object: fetch and timer jobs, loading flags,
 * banner models, four data fetchers, breaker models and loader models. Every fetcher and the
 * delegate get the same lifecycle owner that is passed in at construction. The class declares no
 * methods of its own, so all behavior comes through the interfaces it implements and through code
 * that reads or reassigns these public and internal fields.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.compose.banner.viewmodels.BaseBannerVM
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BrandBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.CreatorRecsBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.TrendingProductsBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.VideoRecsBreakerVM
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent

class FollowingScreenVM(
    private val owner: LifecycleOwner,
) : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen,
    ScrollToTopDelegate, WishForProductDelegate, KoinComponent {

    var component: Any? = null
    var fetchJob: Job? = null
    /**
     * Null until assigned, and only code in the same module can assign it.
     */
    internal var hasDataSourceForTest: (() -> Boolean)? = null
    private var isFetchingActivities: Boolean = false
    private var isForcedRefresh: Boolean = false
    /**
     * Null until a clear reason is stored.
     */
    private var lastSpinnerClearReason: SpinnerClearReason? = null
    private var showBannerJob: Job? = null
    private var spinnerTimeoutJob: Job? = null
    private var bannerVM: BaseBannerVM = BaseBannerVM("", "") {}
    private var salesBannerVMs: List<BaseBannerVM> = emptyList()
    /**
     * Each fetcher is built once with the same owner, so all four share the screen's lifecycle.
     */
    private var activitiesFetcher: ActivitiesFetcher = ActivitiesFetcher(owner)
    private var influencerFetcher: InfluencerCarouselFetcher = InfluencerCarouselFetcher(owner)
    private var recentlyShoppedFetcher: RecentlyShoppedFetcher = RecentlyShoppedFetcher(owner)
    private var recommendedFetcher: RecommendedFetcher = RecommendedFetcher(owner)
    /**
     * Property initializers run top to bottom, so when this line passes this, the breaker and
     * loader fields below are not yet set. Keep this in mind before reordering fields.
     */
    var delegate: FollowingViewModel = FollowingViewModel(this, owner)
    private var brandBreakerState: BrandBreakerVM = BrandBreakerVM()
    private var creatorRecsBreakerState: CreatorRecsBreakerVM = CreatorRecsBreakerVM()
    private var videoRecsBreakerState: VideoRecsBreakerVM = VideoRecsBreakerVM()
    private var trendingProductsBreakerState: TrendingProductsBreakerVM = TrendingProductsBreakerVM()
    /**
     * Two separate LoaderVM instances, so the static loader and the refresh loader keep separate
     * state.
     */
    var staticLoaderState: LoaderVM = LoaderVM()
    var refreshLoaderState: LoaderVM = LoaderVM()
}
