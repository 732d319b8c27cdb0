/*
 * Declares a class that holds the state of a tab screen: Compose snapshot values that
 * recomposition observes, related view models it refers to, coroutine jobs, and plain flags and
 * counters. It implements several interfaces and joins Koin injection through KoinComponent. Most
 * fields are lateinit, so each must be assigned before it is first read, or Kotlin throws
 * UninitializedPropertyAccessException. Several have private setters, so outside code can read
 * those holders but cannot replace them.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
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

import kotlinx.coroutines.Job

import org.koin.core.component.KoinComponent

class FollowingScreenVM : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen,
    ScrollToTopDelegate, WishForProductDelegate, KoinComponent {
    /**
     * Created along with the instance rather than late, so this IVideoContent member can be read
     * at once, unlike the lateinit fields below.
     */
    override val videoContent: VideoContent = VideoContent()
    private lateinit var segments: SnapshotStateList<HomeFeedSegment>
    lateinit var refreshData: MutableState<Boolean>
    private lateinit var showNewPostsBanner: MutableState<Boolean>
    override lateinit var stopComposition: MutableState<Boolean>
    override lateinit var refreshKey1: MutableState<String>
        private set
    /**
     * A plain String, not snapshot state, so changing it triggers no recomposition, and reading it
     * before assignment throws.
     */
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
     * A getter with no backing field, so every read goes through
     * wishCollectionViewModelDelegate.value again; videoManager below works the same way.
     */
    private val wishCollectionViewModel: WishCollectionViewModel
        get() = wishCollectionViewModelDelegate.value
    val videoManager: VideoManager
        get() = videoManagerDelegate.value
    /**
     * Stays null until it is assigned, and the private setter means only this class can assign it.
     */
    internal var hasDataSourceForTest: (() -> Boolean)? = null
        private set
    /**
     * Null whenever no job has been stored; all three Job fields start out null.
     */
    private var peekJob: Job? = null
    private var showBannerJob: Job? = null
    var lateRefreshJob: Job? = null
    private var lastPeekHeadPostId: String? = null
    internal var lastSpinnerClearReason: SpinnerClearReason? = null
    var forcedRefreshTries = 0
    var isFetchingActivities = false
    var isForcedRefresh = false
}
