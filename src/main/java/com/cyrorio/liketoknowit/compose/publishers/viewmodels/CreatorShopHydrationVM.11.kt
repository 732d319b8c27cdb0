/*
 * Holds the observable Compose state for a creator shop screen. Nullable response slots and
 * snapshot lists cover trending, recent and video posts, gift guides, consumer profiles and post
 * stats. Paging cursors, failure counters and a fetch flag sit beside them, along with a
 * main-thread coroutine scope for launched work.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import models.GiftGuide
import models.brands.response.profiles.ConsumerProfile
import models.socialproof.PostStat
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class CreatorShopHydrationVM : KoinComponent {
    private companion object

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope or its siblings.
     */
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /** Monotonic id for the current pull-to-refresh cycle; increments before each refresh reset. */
    private val feedFetchGeneration = AtomicLong(0L)
    /**
     * These are plain fields, unlike the volatile cursors, so they carry no cross-thread
     * visibility guarantee.
     */
    var consecutiveRecentFetchFailures: Int = 0
    var consecutiveRecentVideosFetchFailures: Int = 0
    var isFetchingTrendingPosts: Boolean = false

    @VisibleForTesting
    @Volatile
    internal var lastFetchedTrendingCursor: String? = null

    @VisibleForTesting
    @Volatile
    internal var lastFetchedRecentCursor: String? = null

    @VisibleForTesting
    @Volatile
    internal var lastFetchedRecentVideosCursor: String? = null

    /**
     * Observers recompose only when the whole response is reassigned, and the value is null until
     * then.
     */
    val trendingPosts: MutableState<PostsResponse?> = mutableStateOf(null)
    val recentPosts: MutableState<PostsResponse?> = mutableStateOf(null)
    val productSets: SnapshotStateList<GiftGuide> = mutableStateListOf()
    private val giftGuides: SnapshotStateList<GiftGuide> = mutableStateListOf()
    val recentProductsData: MutableState<PostsResponse?> = mutableStateOf(null)
    val recentVideos: MutableState<PostsResponse?> = mutableStateOf(null)
    /**
     * Snapshot lists notify observers on each element change, not just on reassignment.
     */
    val trendingPostsList: SnapshotStateList<Post> = mutableStateListOf()
    val recentPostsList: SnapshotStateList<Post> = mutableStateListOf()
    val recentVideosList: SnapshotStateList<Post> = mutableStateListOf()
    val consumerProfiles: SnapshotStateList<ConsumerProfile> = mutableStateListOf()
    val consumerProfilesWithAvatar: SnapshotStateList<ConsumerProfile> = mutableStateListOf()
    /**
     * The type is nullable but starts as an empty list, so readers still need safe calls.
     */
    val trendingPostsStats: SnapshotStateList<PostStat>? = mutableStateListOf()
    val recentPostsStats: SnapshotStateList<PostStat>? = mutableStateListOf()

}
