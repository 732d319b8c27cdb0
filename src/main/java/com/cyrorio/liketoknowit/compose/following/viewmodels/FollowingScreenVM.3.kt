package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.HomeFeedUiComponentSource
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.hasNoDynamicInterestChips
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import common.CoroutineScope
import kotlinx.coroutines.launch
import models.PostV3
import org.koin.core.component.KoinComponent

class FollowingScreenVM : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen,
    ScrollToTopDelegate, WishForProductDelegate, KoinComponent {

    // Activities Fetcher
    private lateinit var activitiesFetcher: ActivitiesFetcher

    // Recommended Fetcher
    private lateinit var recommendedFetcher: RecommendedFetcher

    // Segment navigation for feeds
    private val homePrefs: SharedPreferences
    private val segments: SnapshotStateList<HomeFeedSegment>
    private val selectedSegmentIndex: MutableIntState

    private var isFetchingActivities = false

    @Volatile
    private var didLoadInterestSegments = false

    @Volatile
    private var homeInterestRefreshInFlight = false

    private val homeInterestRefreshLock = Any()

    private var lastHomeInterestRefreshAttemptMs: Long = 0L

    private var lastHomeInterestFetchCompletedMs: Long = 0L

    private var engagementFlushCountAtLastHomeInterestCheck: Int = 0

    /** Cached feed of each tab, keyed by segment id. */
    private val tabFeedCache = mutableMapOf<String, TabFeedSnapshot>()

    /**
     * Per-tab fetch time (epoch ms), used to tell how old a tab's cached feed is.
     */
    private val tabFetchTimestamp = mutableMapOf<String, Long>()

    /** Age of the cached data for [segmentId] in ms. [Long.MAX_VALUE] when never fetched. */
    private fun cacheAgeMs(segmentId: String): Long =
        tabFetchTimestamp[segmentId]?.let { System.currentTimeMillis() - it } ?: Long.MAX_VALUE

    private fun syncActivitiesFeedSourceForSegment(segment: HomeFeedSegment) {
        // Interest segments and the Recommended segment read the For You feed.
        val interestId = (segment as? HomeFeedSegment.Interest)?.interestId
        // Recommended and every Interest segment use For You; for example, Interest with id "x"
        // gives showForYou true and interestId "x", while Following gives false and null.
        activitiesFetcher.showForYou = segment == HomeFeedSegment.Recommended || interestId != null
        activitiesFetcher.interestId = interestId
        HomeFeedUiComponentSource.updateFromSegment(segment)  // update the source
    }

    /**
     * Selects the feed segment at [index], restoring its cached feed or refetching it.
     * Selecting the Edit segment opens curation instead.
     */
    fun selectSegment(index: Int, refreshHomeInterestChips: Boolean = true) {
        // Read before the write below, so the outgoing tab can be saved and a real switch told
        // apart from a re-select.
        val previousIndex = selectedSegmentIndex.intValue
        // An index outside segments falls back to Recommended instead of throwing.
        val previousSegment = segments.getOrElse(previousIndex) { HomeFeedSegment.Recommended }
        val newSegment = segments.getOrElse(index) { HomeFeedSegment.Recommended }
        // Edit is an action, not a feed, so the selected index and the stored segment id are left
        // unchanged.
        if (newSegment == HomeFeedSegment.Edit) {
            openCurateYourLtk()
            return
        }
        if (refreshHomeInterestChips) {
            refreshHomeInterestSegments("tab-switch")
        }
        selectedSegmentIndex.intValue = index
        // Stores the segment id, not the index.
        homePrefs.edit().putString("home.selectedSegmentId", newSegment.id).apply()
        // Runs before any fetch below so the fetcher reads the new segment's feed.
        syncActivitiesFeedSourceForSegment(newSegment)

        when {
            previousIndex != index -> {
                PostEngagementTracker.recordTabSwitch(newSegment.trackingTab())
                val fetchPosts = activitiesFetcher.fetchPosts

                // Save current tab
                if (fetchPosts.ltkHeroImageStates.isNotEmpty()) {
                    // An empty outgoing feed is never snapshotted, so it cannot overwrite an
                    // earlier snapshot of that tab. The list copies keep the snapshot apart from
                    // the live lists, which are cleared on the next switch.
                    tabFeedCache[previousSegment.id] = TabFeedSnapshot(
                        heroStates = fetchPosts.ltkHeroImageStates.toList(),
                        items = activitiesFetcher.state.items.toList(),
                        meta = fetchPosts.meta.copy(),
                        isFirstFetch = fetchPosts.isFirstFetch
                    )
                    // Eviction runs after the save, so the new entry counts toward
                    // TAB_CACHE_MAX_SIZE. The target tab is protected, so the lookup below still
                    // finds its snapshot.
                    evictStaleTabFeedCache(protectSegmentId = newSegment.id)
                }

                // Read after eviction, which may have removed other entries but never the
                // target's.
                val cached = tabFeedCache[newSegment.id]
                val action = resolveTabSwitchAction(
                    target = newSegment,
                    hasCache = cached != null,
                    cacheAgeMs = cacheAgeMs(newSegment.id)
                )

                when (action) {
                    TabSwitchAction.SILENT_RESTORE -> {
                        // Throws if the target has no snapshot.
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
                        val previousHeroImages: Set<String> =
                            prevCacheData
                                ?.heroStates
                                ?.take(PREVIOUS_POSTS_COUNT)
                                ?.mapNotNull { (it.postV3.value as PostV3).heroImage.takeIf { s -> !s.isNullOrBlank() } }
                                ?.toSet()
                                ?: emptySet()

                        fetchPosts.onRefresh()
                        // Set after onRefresh so the fetch that follows sees this exclusion set.
                        fetchPosts.excludeHeroImages = previousHeroImages

                        activitiesFetcher.state.items.clear()
                        // Cleared so a flag left by the previous tab's fetch does not hold back
                        // this one; the re-select branch below checks it.
                        isFetchingActivities = false

                        // Only segments that allow the empty-response fallback receive their old
                        // snapshot; all others fetch with no cache.
                        val sentTabCache = if (segmentAllowsEmptyResponseCacheFallback(newSegment)) {
                            cached
                        } else {
                            null
                        }

                        // A card id to skip re-rendering is passed only when a snapshot exists to
                        // compare with.
                        val skipRenderCardId =
                            if (segmentAllowsEmptyResponseCacheFallback(newSegment) && cached != null) {
                                newSegment.id
                            } else {
                                null
                            }
                        fetchActivities(
                            tabCache = sentTabCache,
                            skipRenderWhenUnchangedCardId = skipRenderCardId,
                        )
                        scrollToTop { }
                    }
                }
            }

            else -> {
                // Re-selecting the current tab refetches it when it was never fetched or came back empty.
                val confirmedEmpty = !isFollowingSegmentSelected() && isNonFollowingSegmentConfirmedEmpty()
                // Refetch on re-select only when the tab was never fetched, or is a non-Following
                // tab that came back empty, and no fetch is running.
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
        val toRemove = tabCacheSegmentsToEvict(
            cachedSegmentIds = tabFeedCache.keys,
            fetchTimestampBySegmentId = tabFetchTimestamp,
            tabCacheMaxSize = TAB_CACHE_MAX_SIZE,
            currentSegmentId = protectSegmentId,
        )
        toRemove.forEach { id ->
            tabFeedCache.remove(id)
            tabFetchTimestamp.remove(id)
        }
    }

    private fun restoreCache(fp:FetchPosts, cached: TabFeedSnapshot) {
        fp.ltkHeroImageStates.clear()
        fp.ltkHeroImageStates.addAll(cached.heroStates)
        fp.meta = cached.meta
        fp.isFirstFetch = cached.isFirstFetch
        activitiesFetcher.state.items.clear()
        activitiesFetcher.state.items.addAll(cached.items)
    }

    private fun backgroundRefetch() {
        // Runs after the cache has been shown. The flag is cleared so fetchActivities is not held
        // back by an earlier fetch.
        CoroutineScope.ioScope.launch {
            setFetchingActivities(false)
            fetchActivities()
        }
    }

    /** Clears the recommended rows and hides them along with their loader. */
    fun clearRecommendedContent() {
        recommendedFetcher.state.items.clear()
        recommendedFetcher.state.isVisible.value = false
        recommendedFetcher.state.isShowLoader.value = false
    }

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
        observeCurateChanges()
        observeConnectivityForInterestTranslations()
        // The flag check and observers run on every call; only the fetch is limited to one launch.
        // The guard is set before launching, so later calls return false.
        if (didLoadInterestSegments) return false
        didLoadInterestSegments = true
        CoroutineScope.ioScope.launch { fetchAndApplyHomeInterestSegments() }
        return true
    }

    /**
     * Refetches the home interest segments in the background when the throttling rules allow it.
     */
    fun refreshHomeInterestSegments(reason: String) {
        val shouldAttempt =
            synchronized(homeInterestRefreshLock) {
                // Monotonic clock, so a change to the wall clock cannot bypass or stretch the
                // throttle.
                val nowMs = SystemClock.elapsedRealtime()
                val attempt = shouldAttemptHomeInterestRefresh(
                    IsFeatureFlag.interestLedDiscoveryEnabled(),
                    didLoadInterestSegments,
                    hasNoDynamicInterestChips(segments),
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
                    // Recorded when the attempt starts, so the 15 s gap counts from launch, not
                    // from completion.
                    lastHomeInterestRefreshAttemptMs = nowMs
                }
                attempt
            }
        if (!shouldAttempt) return
        CoroutineScope.ioScope.launch {
            try {
                fetchAndApplyHomeInterestSegments()
            } finally {
                // Cleared even if the fetch throws; otherwise the in-flight flag would block every
                // later refresh.
                synchronized(homeInterestRefreshLock) { homeInterestRefreshInFlight = false }
            }
        }
    }

    companion object {
        /**
         * Most tab feeds kept in tabFeedCache at once.
         */
        private const val TAB_CACHE_MAX_SIZE =
            4 // maximum number of cached tab feeds
        private const val PREVIOUS_POSTS_COUNT = 0

        // Minimum time between two home interest refresh attempts
        private const val HOME_INTEREST_REFRESH_MIN_INTERVAL_MS = 15_000L

        // Minimum time after a completed home interest fetch before refreshing again
        private const val HOME_INTEREST_REFRESH_MIN_SUCCESS_INTERVAL_MS = 2_700_000L
    }
}
