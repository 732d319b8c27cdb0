/*
 * Holds the state of a tab screen's view model: per-segment fetch times, preferences, a public
 * read-only fetch flag, a segment list Compose observes, and a lock with counters for refreshing
 * interest segments.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.SharedPreferences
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

class FollowingScreenVM : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen, ScrollToTopDelegate,
    WishForProductDelegate, KoinComponent {

    /**
     * segment id -> timestamp in ms of when we fetched for that segment.
     */
    private val tabFetchTimestamp: Map<String, Long>

    private val homePrefs: SharedPreferences
    /**
     * Readable from outside, but only code inside this class can change it, because the setter is
     * private.
     */
    var isFetchingActivities: Boolean = false
        private set

    /**
     * An empty object used as a monitor, so that synchronizing on it locks nothing else.
     */
    private val homeInterestRefreshLock = Any()
    private var lastHomeInterestFetchCompletedMs: Long = 0L
    private var engagementFlushCountAtLastHomeInterestCheck: Int = 0

    /**
     * Compose tracks changes to a SnapshotStateList, so adding or removing segments makes any UI
     * that reads it recompose.
     */
    val segments: SnapshotStateList<HomeFeedSegment>

    @Volatile
    private var didLoadInterestSegments: Boolean = false

    /**
     * Starts at zero before any retry has been counted.
     */
    private var homeInterestEmptyRetryCount: Int = 0
}
