package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.app.memory.FullBleedVideoPresence
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BrandBreakerVM
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.breakers.CreatorRecsBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.TrendingProductsBreakerVM
import com.cyrorio.liketoknowit.compose.following.breakers.VideoRecsBreakerVM
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.compose.search.viewmodels.FollowingSearchVM
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate

import common.CoroutineScope

import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class FollowingScreenVM : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen,
    ScrollToTopDelegate, WishForProductDelegate, KoinComponent {
    override val videoContent: VideoContent = VideoContent()
    private lateinit var segments: SnapshotStateList<HomeFeedSegment>
    lateinit var refreshData: MutableState<Boolean>
    private lateinit var showNewPostsBanner: MutableState<Boolean>
    override lateinit var stopComposition: MutableState<Boolean>
    override lateinit var refreshKey1: MutableState<String>
        private set
    lateinit var oldRefreshKey1: String
    lateinit var isRefresh: MutableState<Boolean>
        private set
    internal lateinit var spinnerGaveUp: MutableState<Boolean>
        private set
    // ViewModels / Utils
    lateinit var delegate: FollowingViewModel
    lateinit var brandBreakerState: BrandBreakerVM
    lateinit var creatorRecsBreakerState: CreatorRecsBreakerVM
    lateinit var videoRecsBreakerState: VideoRecsBreakerVM
    lateinit var trendingProductsBreakerState: TrendingProductsBreakerVM
    lateinit var followingSearch: FollowingSearchVM
        private set
    lateinit var activitiesFetcher: ActivitiesFetcher
        private set
    private lateinit var owner: LifecycleOwner

    /**
     * The injected instance is resolved on first access, not at construction.
     */
    private val wishCollectionViewModelDelegate: Lazy<WishCollectionViewModel> = inject()
    private val wishCollectionViewModel: WishCollectionViewModel
        get() = wishCollectionViewModelDelegate.value
    private val videoManagerDelegate: Lazy<VideoManager> = inject()
    val videoManager: VideoManager
        get() = videoManagerDelegate.value
    internal var hasDataSourceForTest: (() -> Boolean)? = null
        private set
    private var peekJob: Job? = null
    private var showBannerJob: Job? = null
    var lateRefreshJob: Job? = null
    private var lastPeekHeadPostId: String? = null
    internal var lastSpinnerClearReason: SpinnerClearReason? = null
    var forcedRefreshTries = 0
    var isFetchingActivities = false
    var isForcedRefresh = false

    /**
     * Only Interest segments contribute ids, kept in segment order.
     */
    private fun persistCuratedInterestIdsFromSegments() {
        persistCuratedInterestIds(
            segments.filterIsInstance<HomeFeedSegment.Interest>().map { it.interestId }
        )
    }

    fun onForegroundResume() {
        // Cancelling the previous banner job keeps repeated resumes from stacking banner work.
        showBannerJob?.cancel()
        // Ensure banner logic does not run on main
        showBannerJob = owner.lifecycleScope.launch(Dispatchers.IO) { showBanner() }
        refreshMissingInterestTranslations()

        // When this returns false, the interest segments are refreshed instead.
        if (!loadHomeInterestSegmentsIfNeeded()) {
            refreshHomeInterestSegments(reason = "app-foreground-resume")
        }
        // Skip the peek when a full-bleed video was closed recently
        if (FullBleedVideoPresence.recentCloseSignalActive(4000)) return
        schedulePeekFetch()
    }

    /**
     * Peeks at the latest feed JSON without touching the visible data source; if its head post
     * differs from the current first item, the new-posts banner is shown.
     */
    fun schedulePeekFetch() {
        // Cancelling the earlier job during its 500 ms delay means a burst of calls runs only the
        // last peek.
        peekJob?.cancel()
        peekJob = CoroutineScope.ioScope.launch {
            delay(500)
            try {
                val currentData = activitiesFetcher.state.items
                val firstCurrentId = (currentData.firstOrNull() as ActivityVM?)?.item?.value?.ltkWithPublisher?.ltk?.id
                // With no current first post there is nothing to compare against, so no banner is
                // raised on an empty feed.
                if (firstCurrentId == null) return@launch
                val json = activitiesFetcher.peekLatestJson() ?: return@launch
                val arr = JSONObject(json).optJSONArray("ltks") ?: return@launch
                val headObj = arr.optJSONObject(0) ?: return@launch
                // optString yields an empty string for a missing id, so blank ids end the peek
                // instead of counting as a new head.
                val headId = headObj.optString("id")?.takeIf { it.isNotBlank() } ?: return@launch
                // The head id is also checked against the last announced head, so each new head
                // post raises the banner at most once until the banner is consumed.
                if (headId != firstCurrentId && headId != lastPeekHeadPostId) {
                    lastPeekHeadPostId = headId
                    // Marshal UI state change back to Main
                    withContext(Dispatchers.Main) { showNewPostsBanner.value = true }
                }
            } catch (e: Exception) {
                // Any parse or fetch failure is only logged; the banner state stays as it was.
                Timber.d(e, "Peek fetch failed")
            }
        }
    }

    /**
     * Hides the new-posts banner and refreshes the screen.
     */
    fun consumeNewPostsBanner() {
        showNewPostsBanner.value = false
        // Clearing the last announced head lets a later peek raise the banner again.
        lastPeekHeadPostId = null
        refreshScreen()
    }

    /**
     * Starts the initial feed fetch when nothing has been fetched, rendered or requested yet.
     */
    fun ensureInitialFeedRequest() {
        // Every check must pass, so at most one initial request starts and none starts once a
        // fetch, refresh or rendered content exists.
        if (activitiesFetcher.fetchPosts.isFirstFetch &&
            !isRefresh.value &&
            !activitiesFetcher.isFetching.value &&
            !refreshData.value &&
            !hasRenderedFeedContent &&
            activitiesFetcher.state.items.isEmpty()
        ) {
            refreshData.value = true
            // A fresh random key always differs from the previous value, so observers of
            // refreshKey1 see a change.
            refreshKey1.value = UUID.randomUUID().toString()
        }
    }

    override fun reset() {
        clear(this, delegate)
    }
}
