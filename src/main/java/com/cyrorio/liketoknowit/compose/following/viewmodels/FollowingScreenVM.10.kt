/*
 * Holds the private state behind a following-tab screen that also acts as a video-content, fetch,
 * refresh, scroll-to-top and wish delegate. Plain Boolean flags track activity fetching, while
 * lateinit fetchers and Compose MutableState holders must be assigned before they are read.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import org.koin.core.component.KoinComponent

/**
 * KoinComponent lets this class resolve its dependencies from Koin.
 */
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
    /**
     * These flags are plain Booleans rather than MutableState, so changing them never triggers
     * recomposition.
     */
    private var isForcedRefresh = false

    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recentlyShoppedFetcher: RecentlyShoppedFetcher
    private lateinit var influencerFetcher: InfluencerCarouselFetcher
    private lateinit var recommendedFetcher: RecommendedFetcher
    /**
     * Compose observes MutableState, so writing any of these fields recomposes the UI that reads
     * it.
     */
    private lateinit var refreshKey1: MutableState<String>
    private lateinit var showNewPostsBanner: MutableState<Boolean>
    private lateinit var activitiesFetcher: ActivitiesFetcher
    private lateinit var isRefresh: MutableState<Boolean>
    private lateinit var refreshData: MutableState<Boolean>
    private lateinit var spinnerGaveUp: MutableState<Boolean>
}
