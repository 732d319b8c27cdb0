package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.braze.models.cards.Card
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.publisher_flow.InfluencerActivity
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.events.StartWPFEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import common.CoroutineScope
import kotlinx.coroutines.launch
import models.SalesBannerSnapshot
import org.koin.core.component.KoinComponent
import timber.log.Timber
import java.util.UUID

class FollowingScreenVM : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen, ScrollToTopDelegate, WishForProductDelegate, KoinComponent {

    /**
     * Test-only override for [anySourceHasData]. When set, its result is
     * returned instead of reading the feed sources; `null` falls through to
     * the real logic.
     */
    private var hasDataSourceForTest: (() -> Boolean)? = null

    // In-flight guards for fetchActivities
    private var isFetchingActivities = false
    private var pendingFetchActivities = false
    private var isForcedRefresh = false

    private lateinit var recentlyShoppedFetcher: RecentlyShoppedFetcher
    private lateinit var influencerFetcher: InfluencerCarouselFetcher
    private lateinit var recommendedFetcher: RecommendedFetcher
    private lateinit var refreshKey1: MutableState<String>
    private lateinit var showNewPostsBanner: MutableState<Boolean>
    private lateinit var activitiesFetcher: ActivitiesFetcher
    private lateinit var isRefresh: MutableState<Boolean>
    private lateinit var refreshData: MutableState<Boolean>
    private lateinit var spinnerGaveUp: MutableState<Boolean>

    /**
     * Keeps only sales-banner cards (`feed_type == "sales_banner"`) that are
     * not expired, removed, or dismissed.
     */
    internal fun List<Card>.filterActiveSalesBanners(): List<Card> = filter {
        // Cards whose extras lack this feed_type are dropped, whatever their state.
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
        logLaunchSource(source, banners.map(Card::getId))
    }

    /** Snapshot-typed sibling of [logLaunchSourceCards]. */
    private fun logLaunchSourceSnapshots(source: String, snapshots: List<SalesBannerSnapshot>) {
        logLaunchSource(source, snapshots.map { it.id })
    }

    private fun logLaunchSource(source: String, ids: List<String>) {
        // With 6 ids, the first 4 are each cut to 16 characters and ",+2" is appended.
        val top = ids.asSequence().take(4).joinToString(",") { it.take(16) }
        val overflow = if (ids.size > 4) ",+${ids.size - 4}" else ""
        Timber.e("ANDROID-1334-LAUNCH source=%s size=%d ids=[%s]", source, ids.size, top + overflow)
    }

    // Fetch the influencer carousel
    private fun fetchInfluencerCarousel(runWhenDone: () -> Unit) {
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
        // On a forced refresh, showForYou and interestId stay as the caller left them; otherwise
        // they are derived from the selected segment.
        if (!isForcedRefresh) {
            val interestId = (selectedSegment as? HomeFeedSegment.Interest)?.interestId
            activitiesFetcher.showForYou = isAllSegmentSelected || interestId != null
            activitiesFetcher.interestId = interestId
        }
        if (activitiesFetcher.showForYou) {
            // Armed before the in-flight check, so a request that only gets queued still starts
            // the grace period.
            armForYouEmptyStateGrace()
        }
        // Only a flag is kept, so any number of requests made during a fetch collapse into one
        // follow-up fetch.
        if (isFetchingActivities) {
            pendingFetchActivities = true
            return
        }
        isFetchingActivities = true
        // Captured before the fetch so the completion can tell whether the segment changed while
        // it ran.
        val wasForYou = activitiesFetcher.showForYou
        val wasInterestId = activitiesFetcher.interestId
        activitiesFetcher.fetchData { data ->
            if (isFetchActivitiesResultCurrent(wasForYou, activitiesFetcher.showForYou, wasInterestId, activitiesFetcher.interestId)) {
                // The cache is restored only when the result is empty, the segment is unchanged
                // and allows it, a fallback was given, and the device is offline.
                if (data.isEmpty() && offlineFallbackSegmentId == selectedSegment.id &&
                    segmentAllowsEmptyResponseCacheFallback(selectedSegment) &&
                    offlineFallback != null && !NetworkUtilities.isOnline()
                ) {
                    restoreCache(activitiesFetcher.fetchPosts, offlineFallback)
                }
                // An empty non-For-You feed is backed by recommended content.
                if (data.isEmpty() && !activitiesFetcher.showForYou) {
                    recommendedFetcher.fetchRecommendedData()
                }
                // Only a current result stamps the segment; stale completions leave its timestamp
                // alone.
                stampFetch(selectedSegment.id)
            } else {
                Timber.d(
                    "fetchActivities: ignoring stale completion (wasForYou=%s, nowForYou=%s, wasInterest=%s, nowInterest=%s)",
                    wasForYou, activitiesFetcher.showForYou, wasInterestId, activitiesFetcher.interestId
                )
            }
            // These run for stale completions too, so the banner and busy flag are always reset.
            showNewPostsBanner.value = false
            // Cleared before the drain below so the recursive call starts a fetch instead of
            // queueing itself again.
            isFetchingActivities = false
            runWhenDone()
            // Decided from the pending flag before it is cleared.
            val shouldDrain = shouldDrainPendingFetchActivities(
                pendingFetchActivities, activitiesFetcher.showForYou, hasRenderedFeedContent,
                wasForYou, wasInterestId, activitiesFetcher.interestId
            )
            pendingFetchActivities = false
            if (shouldDrain) {
                // Moving into For You from another mode drops recommended content and old items so
                // the two lists don't mix.
                if (activitiesFetcher.showForYou && !wasForYou) {
                    clearRecommendedContent()
                    activitiesFetcher.fetchPosts.onRefresh()
                    activitiesFetcher.state.items.clear()
                }
                // The drained fetch has no runWhenDone or offline fallback; those belonged to the
                // caller that was queued.
                fetchActivities()
            }
        }
    }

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

    override fun refreshScreen() {
        spinnerGaveUp.value = false
        refreshData.value = true
        // A fresh random value differs from the last one, so anything keyed on refreshKey1 sees a
        // change even on repeated refreshes.
        refreshKey1.value = UUID.randomUUID().toString()
    }

    override fun cancelRefresh() {
        isRefresh.value = false
    }

    fun floatingActionButtonClick(context: Context) {
        refreshAuth0 {
            if (ABTest.isCreatorWeb()) {
                MainBus.sBus.post(StartWPFEvent())
            } else {
                callInfluencer(context)
            }
        }
    }

    private fun refreshAuth0(runWhenDone: () -> Unit) {
        // Auth0 users get their session refreshed on the IO scope first, so runWhenDone then runs
        // from that coroutine; other users run it at once on the calling thread.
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
        // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP reuses an existing
        // InfluencerActivity instead of stacking another.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        with(KotlinExtensions) {
            intent.startActivity(this@FollowingScreenVM)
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
        // Reading an uninitialized lateinit fetcher throws, which runCatching turns into "no
        // data".
        val hasSalesBanner = runCatching { salesBannerItems.isNotEmpty() }.getOrDefault(false)
        val hasInfluencerData = runCatching { influencerFetcher.state.items.isNotEmpty() }.getOrDefault(false)
        val hasRecentlyShopped = runCatching { recentlyShoppedFetcher.state.item.ltksWithProduct.isNotEmpty() }.getOrDefault(false)
        val hasRecommendedProductData = runCatching { recommendedFetcher.state.items.isNotEmpty() }.getOrDefault(false)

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
        // -1 separates a source that can't be read from one that is merely empty.
        val feed = runCatching { renderedFeedCount }.getOrDefault(-1)
        val sb = runCatching { salesBannerItems.size }.getOrDefault(-1)
        val inf = runCatching { influencerFetcher.state.items.size }.getOrDefault(-1)
        val rs = runCatching { recentlyShoppedFetcher.state.item.ltksWithProduct.size }.getOrDefault(-1)
        val rec = runCatching { recommendedFetcher.state.items.size }.getOrDefault(-1)
        return "act=$feed sb=$sb inf=$inf rs=$rs rec=$rec"
    }
}
