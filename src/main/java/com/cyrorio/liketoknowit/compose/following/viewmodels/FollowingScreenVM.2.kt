package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.compose.following.followingFeedLazyGridItemCount
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.reactions.PostReactionVM
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import common.CoroutineScope
import common.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FollowingScreenVM() : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen, ScrollToTopDelegate, WishForProductDelegate, KoinComponent {
    @Volatile
    private var forYouConfirmedEmptyAutoRetried = false
    private var forYouEmptyStateGraceJob: Job? = null
    private var forceNextRestoreToTop = false
    private var isFetchingActivities = false
    private var savedScrollIndex = 0
    private var savedScrollOffset = 0
    private var activitiesFetcher: ActivitiesFetcher
    private val _feedScrollToTopGeneration: MutableIntState
    private val _feedScrollToTopConsumedGeneration: MutableIntState
    val postReactionVM: PostReactionVM by inject()
    private val homePrefs: SharedPreferences
    private val repo: Repo by inject()
    val segments: SnapshotStateList<HomeFeedSegment>
    val selectedSegmentIndex: MutableIntState
    var isForYouEmptyStateSettling: Boolean by mutableStateOf(false)
        internal set
    private val tabFetchTimestamp: MutableMap<String, Long>
    val showNewPostsBanner: MutableState<Boolean>

    fun onFeedScrollToTopConsumed() {
        forceNextRestoreToTop = false
        // Matching the two generations marks the latest scroll-to-top request as handled.
        _feedScrollToTopConsumedGeneration.intValue = _feedScrollToTopGeneration.intValue
    }

    fun freshGridState(): LazyStaggeredGridState {
        // Either a pending scroll-to-top or an empty feed discards the saved position.
        if (forceNextRestoreToTop) {
            savedScrollIndex = 0
            savedScrollOffset = 0
        }
        if (!hasRenderedFeedContent) {
            savedScrollIndex = 0
            savedScrollOffset = 0
        }
        // With 8 items and a saved index of 12, lastIndex is 7, the index becomes 7 and the offset
        // 0. With no items, lastIndex stays 0.
        val lastIndex = (followingFeedLazyGridItemCount(this) - 1).coerceAtLeast(0)
        val index = savedScrollIndex.coerceIn(0, lastIndex)
        // The saved offset only applies when the saved index is still in range.
        val offset = if (index == savedScrollIndex) savedScrollOffset else 0
        gridState = LazyStaggeredGridState(index, offset)
        return gridState
    }

    // Holds back the For You empty state for 15 seconds while the feed may still be loading.
    private fun armForYouEmptyStateGrace() {
        forYouEmptyStateGraceJob?.cancel()
        // Declared before launch so the coroutine can compare itself against the field when it
        // finishes.
        lateinit var thisGraceJob: Job
        thisGraceJob = CoroutineScope.ioScope.launch {
            withContext(Dispatchers.Main) {
                isForYouEmptyStateSettling = true
            }
            try {
                delay(15000L)
            } finally {
                // NonCancellable lets the cleanup finish even after cancellation; Main because
                // isForYouEmptyStateSettling is Compose state.
                withContext(NonCancellable + Dispatchers.Main) {
                    // An earlier job cancelled at the top of this method still runs this block, so
                    // only the job stored in the field may clear it and end settling; otherwise a
                    // superseded job would end the newer grace period early.
                    if (forYouEmptyStateGraceJob === thisGraceJob) {
                        forYouEmptyStateGraceJob = null
                        isForYouEmptyStateSettling = false
                    }
                }
            }
        }
        forYouEmptyStateGraceJob = thisGraceJob
    }

    /**
     * Falls back to 0 when Recommended is not in the list, since indexOf returns -1.
     */
    private fun recommendedSegmentIndex(): Int = segments.indexOf(HomeFeedSegment.Recommended).coerceAtLeast(0)

    private fun initialSelectedSegmentIndex(): Int {
        val interestLedDiscoveryEnabled = IsFeatureFlag.interestLedDiscoveryEnabled()
        val showForYouInsteadOfFollowing = com.cyrorio.liketoknowit.app.AppConfig.showForYouInsteadOfFollowing
        // Read once, then reset, so the For You override applies to one opening only.
        if (showForYouInsteadOfFollowing) com.cyrorio.liketoknowit.app.AppConfig.resetShowForYouInsteadOfFollowing()
        val openForYouForSession = interestLedDiscoveryEnabled && showForYouInsteadOfFollowing
        return resolveInitialSegmentIndex(segments, interestLedDiscoveryEnabled, openForYouForSession, homePrefs.getString("home.selectedSegmentId", null))
    }

    /**
     * An out-of-range index resolves to Recommended instead of throwing.
     */
    fun getSelectedSegment(): HomeFeedSegment = segments.getOrNull(selectedSegmentIndex.intValue) ?: HomeFeedSegment.Recommended
    fun isFollowingSegmentSelected(): Boolean = getSelectedSegment() == HomeFeedSegment.Following
    fun isAllSegmentSelected(): Boolean      = getSelectedSegment() == HomeFeedSegment.Recommended

    fun isNonFollowingSegmentConfirmedEmpty(): Boolean {
        // Empty is confirmed only when nothing has rendered and no fetch, grace period or
        // empty-fetch retry is still running.
        if (hasRenderedFeedContent) return false
        if (activitiesFetcher.isFetching().value) return false
        if (isForYouEmptyStateSettling) return false
        if (activitiesFetcher.fetchPosts.isRetryingEmptyFetch().value) return false
        return true
    }

    fun fallBackToFollowingWhenSegmentEmpty() {
        val followingIdx = segments.indexOf(HomeFeedSegment.Following)
        // Switching to Following ends the handling here. Otherwise, with Recommended selected, it
        // may retry once.
        if (shouldFallBackToFollowingWhenEmpty(isFollowingSegmentSelected(), followingIdx, selectedSegmentIndex.intValue, isAllSegmentSelected())) {
            selectSegment(followingIdx)
            return
        }
        if (isAllSegmentSelected()) retryForYouAfterConfirmedEmptyIfNeeded()
    }

    fun retryForYouAfterConfirmedEmptyIfNeeded() {
        if (forYouConfirmedEmptyAutoRetried) return
        if (!isAllSegmentSelected()) return
        if (!isNonFollowingSegmentConfirmedEmpty()) return
        if (isFetchingActivities) return
        // Set before fetching and never reset here, so this auto-retry runs at most once per
        // instance.
        forYouConfirmedEmptyAutoRetried = true
        // Resets the fetcher and drops the current items before fetchActivities starts over.
        activitiesFetcher.fetchPosts.onRefresh()
        activitiesFetcher.state.items.clear()
        isFetchingActivities = false
        fetchActivities()
    }

    private fun maybeCorrectSegmentForFirstEverHomeView() {
        val firstHomeFeedViewThisLaunch = HomeActivity.isFirstHomeFeedViewThisLaunch
        val shouldAttemptCorrection = shouldAttemptFirstEverHomeViewCorrection(
            IsFeatureFlag.interestLedDiscoveryEnabled(),
            firstHomeFeedViewThisLaunch,
            isFollowingSegmentSelected(),
            HomeActivity.hasPendingContentDeeplink
        )
        // Cleared whether or not a correction is attempted, and only after being read above, so
        // only the first home feed view of a launch can trigger it.
        if (firstHomeFeedViewThisLaunch) {
            HomeActivity.isFirstHomeFeedViewThisLaunch = false
        }
        if (!shouldAttemptCorrection) return
        CoroutineScope.ioScope.launch {
            // A failed lookup counts as "follows someone", so the segment is left alone.
            val followsNobody = runCatching {
                val data = repo.fetchFollows(false).data ?: throw IllegalStateException("fetchFollows returned no data")
                data.follows.isNullOrEmpty()
            }.getOrDefault(false)
            if (followsNobody) {
                withContext(Dispatchers.Main) {
                    selectSegment(recommendedSegmentIndex())
                }
            }
        }
    }

    val hasRenderedFeedContent: Boolean get() = renderedFeedCount > 0
    /**
     * Counts hero image states, so a feed with items but no hero image states counts as not
     * rendered.
     */
    val renderedFeedCount: Int get() = activitiesFetcher.fetchPosts.ltkHeroImageStates.size

    private fun stampFetch(segmentId: String) { tabFetchTimestamp[segmentId] = System.currentTimeMillis() }
}
