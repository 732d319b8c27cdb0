package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer
import com.cyrorio.liketoknowit.compose.banner.viewmodels.BaseBannerVM
import com.cyrorio.liketoknowit.compose.following.SalesBannerUiModel
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels.GiftGuideBannerVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.hashtags.giftguides.shopnowbanner.GiftGuideBannerView
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import common.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FollowingScreenVM(private val owner: LifecycleOwner): ITabScreen
    , IVideoContent
    , IBaseVM
    , IFetchDataVM
    , IRefreshScreen
    , ScrollToTopDelegate
    , WishForProductDelegate
    , KoinComponent {

    private lateinit var bannerVM: BaseBannerVM

    var fetchJob: Job? = null
    private var lateRefreshJob: Job? = null
    var forcedRefreshTries = 0
    var isForcedRefresh = false

    private val spinnerGaveUp: MutableState<Boolean> = mutableStateOf(false)

    private val salesBannerItemsDelegate = mutableStateOf(listOf<SalesBannerUiModel>())
    internal var salesBannerItems: List<SalesBannerUiModel>
        get() = salesBannerItemsDelegate.value
        set(value) { salesBannerItemsDelegate.value = value }

    private lateinit var delegate: FollowingViewModel

    fun watchForNoData() {
        // Don't schedule another timeout if we already gave up.
        if (spinnerGaveUp.value) return
        // A second call while a timeout is still pending, or after 20 forced tries, cancels
        // everything and zeroes the counter instead of scheduling again.
        if (lateRefreshJob?.isActive == true || forcedRefreshTries >= 20) {
            resetRefresh()
        } else {
            // Only one timeout job may be pending; it is replaced, not stacked.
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
                        forcedRefreshTries++
                        isForcedRefresh = true
                        // Stop the running fetch first so the forced refresh does not overlap it.
                        fetchJob?.cancel()
                        refreshData.value = true
                        // forceRefreshOnMain runs on the main thread.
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

    private fun resetRefresh() {
        lateRefreshJob?.cancel()
        fetchJob?.cancel()
        isForcedRefresh = false
        forcedRefreshTries = 0
    }

    private fun forcedFetchData(notifyDelegate: NotifyDelegate) {
        // Kept in fetchJob so a later timeout or resetRefresh can cancel it; it also stops with
        // the owner's lifecycle.
        fetchJob = owner.lifecycleScope.launch(Dispatchers.IO) {
            // Whichever sections are still empty decide how many fetches are chained; the later
            // steps run only after fetchActivities finishes.
            if (influencerFetcher.state.items.isEmpty()) {
                fetchActivities(
                    onFinished = {
                        fetchRecentlyShopped {
                            fetchInfluencerCarousel {
                                // The counter and forced flag are cleared only after the last
                                // fetch in the chain completes.
                                resetRefresh()
                                notifyForActivities(notifyDelegate)
                            }
                        }
                    }
                )
            } else if (recentlyShoppedFetcher.state.carouselVM.itemContents.isEmpty()) {
                fetchActivities(
                    onFinished = {
                        fetchRecentlyShopped {
                            resetRefresh()
                            notifyForActivities(notifyDelegate)
                        }
                    }
                )
            } else {
                fetchActivities(
                    onFinished = {
                        resetRefresh()
                        notifyForActivities(notifyDelegate)
                    }
                )
            }
        }
    }

    private suspend fun showBanner() {
        fetchBrazeSalesBanners()
        bannerVM.isVisible().value = GiftGuideBannerVM.checkFeedForBanner(
            GiftGuideBannerView.FOLLOW
        )
    }

}
