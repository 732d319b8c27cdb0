/*
 * Holds the state of a view model that implements tab, video, base, data-fetch, refresh,
 * scroll-to-top and wish contracts: two lateinit fetchers, Compose-observed feed segments with a
 * selected index, flags and timestamps for a home interest refresh, and per-tab feed caches keyed
 * by segment id.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import org.koin.core.component.KoinComponent

class FollowingScreenVM : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen,
    ScrollToTopDelegate, WishForProductDelegate, KoinComponent {

    // Activities Fetcher
    private lateinit var activitiesFetcher: ActivitiesFetcher

    // Recommended Fetcher
    private lateinit var recommendedFetcher: RecommendedFetcher

    // Segment navigation for feeds
    private lateinit var homePrefs: SharedPreferences
    /**
     * Compose observes changes to a SnapshotStateList, so adding or removing segments recomposes
     * any composable that reads it.
     */
    private lateinit var segments: SnapshotStateList<HomeFeedSegment>
    /**
     * Reading intValue during composition recomposes the reader when it changes; as a lateinit
     * property, reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedSegmentIndex: MutableIntState

    private var isFetchingActivities = false

    @Volatile
    private var didLoadInterestSegments = false

    @Volatile
    private var homeInterestRefreshInFlight = false

    /**
     * A bare Any carries no data and serves only as a single object to lock on.
     */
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
}
