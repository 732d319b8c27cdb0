package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.posts.Posts
import com.cyrorio.liketoknowit.collections.api.responses.Collection
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileDataVM
import com.cyrorio.liketoknowit.compose.creatorchat.CreatorChatProfileSignals
import com.cyrorio.liketoknowit.compose.publishers.debug.CreatorAuditTrace
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import com.cyrorio.liketoknowit.publisher_flow.events.ProfileEditSignals
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publishers.model.Publisher
import common.api.Api
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import models.FollowersStatistic
import models.GiftGuide
import models.PostsStatistic
import models.brands.response.profiles.ConsumerProfile
import models.socialproof.PostStat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Each state holder defaults to a fresh empty instance, so callers can pass shared state to
 * observe results outside this VM.
 */
class CreatorShopHydrationVM(
    val creatorId: MutableState<String>,
    val creator: MutableState<Publisher>,
    val followersStatistics: MutableState<FollowersStatistic?> = mutableStateOf(null),
    val postsStatistics: MutableState<PostsStatistic?> = mutableStateOf(null),
    val trendingPosts: MutableState<PostsResponse?> = mutableStateOf(null),
    val recentPosts: MutableState<PostsResponse?> = mutableStateOf(null),
    val recentVideos: MutableState<PostsResponse?> = mutableStateOf(null),
    val trendingPostsList: SnapshotStateList<Post> = mutableStateListOf(),
    val recentPostsList: SnapshotStateList<Post> = mutableStateListOf(),
    val recentVideosList: SnapshotStateList<Post> = mutableStateListOf(),
    val consumerProfiles: SnapshotStateList<ConsumerProfile> = mutableStateListOf(),
    val consumerProfilesWithAvatar: SnapshotStateList<ConsumerProfile> = mutableStateListOf(),
    val trendingPostsStats: SnapshotStateList<PostStat>? = mutableStateListOf(),
    val recentPostsStats: SnapshotStateList<PostStat>? = mutableStateListOf(),
    val recentProductsData: MutableState<PostsResponse?> = mutableStateOf(null),
    val consumerLikes: SnapshotStateList<Like> = mutableStateListOf(),
    val postList: SnapshotStateList<MutableState<BrandProfileDataVM>> = mutableStateListOf(
        mutableStateOf(BrandProfileDataVM()),
        mutableStateOf(BrandProfileDataVM())
    ),
    val collectionsToUpdate: SnapshotStateList<Collection> = mutableStateListOf(),
    val productSets: SnapshotStateList<GiftGuide> = mutableStateListOf(),
    val giftGuides: SnapshotStateList<GiftGuide> = mutableStateListOf(),
    val onProfileResolved: () -> Unit = {},
    val onLikedPostsResolved: (List<String>) -> Unit = {},
    val onNoVideoForBrandResolved: (Boolean) -> Unit = {},
    /** Supplies the current profile id. */
    val currentProfileIdProvider: () -> String = PublisherFlowConfig::getProfileId,
) : KoinComponent {
    private companion object {
        /**
         * Upper bound on consecutive failed fetches for recent posts and recent videos, each
         * tracked by its own counter.
         */
        const val MAX_RECENT_FETCH_FAILURE_RETRIES = 3
    }

    /** Marks this VM as cleared. */
    @Volatile
    private var isDisposed = false

    // Resolved lazily from Koin on first access, so a definition must be registered before any
    // fetch runs.
    private val api: Api by inject()

    /** Last cursor fetched for trending posts. */
    @Volatile
    private var lastFetchedTrendingCursor: String? = null
    // Guards against overlapping trending fetches; it is neither volatile nor snapshot state, so
    // it should be read and written from one thread.
    private var isFetchingTrendingPosts = false

    /** Last cursor fetched for recent posts. */
    @Volatile
    private var lastFetchedRecentCursor: String? = null
    // Held in Compose state so the UI recomposes while a recent-posts page loads; the trending
    // flag is a plain field and triggers no recomposition.
    private var isFetchingRecentPosts by mutableStateOf(false)
    private var consecutiveRecentFetchFailures = 0

    /** Last cursor fetched for recent videos. */
    @Volatile
    private var lastFetchedRecentVideosCursor: String? = null
    private var isFetchingRecentVideos by mutableStateOf(false)
    private var consecutiveRecentVideosFetchFailures = 0

    /** Whether recent products are being fetched. */
    private var isFetchingRecentProducts by mutableStateOf(false)
    // Snapshot state recording that the products tab has loaded once, so it is not hydrated again.
    private var hasLoadedProductsTabData by mutableStateOf(false)
    private var hasLoadedVideosTabData by mutableStateOf(false)

    private val postSavesCache: PostSavesCache by inject()

    private val wishListFetcher: WishListFetcher by inject()

    /** Generation counter for feed fetches. */
    private val feedFetchGeneration = AtomicLong(0L)

    // SupervisorJob keeps one failing collector from cancelling the other; both collectors run on
    // the IO dispatcher and suspend until the scope is cancelled.
    private val profileEditsScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Kept apart from profileEditsScope, so the signal collectors and other VM work can be
    // cancelled independently; a SupervisorJob stops one failed launch from cancelling its
    // siblings.
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        CreatorAuditTrace.mark(CreatorAuditTrace.Phase.CREATOR_SHOP_VM_INIT)
        // Profile-edit signals are collected only when the viewer owns this shop; each edit clears
        // caches first, then reloads the creator and follower statistics, so the reloads never
        // read stale cached data.
        if (isOwnShop()) {
            profileEditsScope.launch {
                ProfileEditSignals.profileEdited.collect {
                    clearCachesForProfileEdit()
                    getProfileCreator()
                    getFollowersStatistics()
                }
            }
        }
        // Registered for every shop, not only the viewer's own; a refresh signal only clears
        // caches when its profile id equals the current creatorId value, so ids for other creators
        // are ignored.
        profileEditsScope.launch {
            CreatorChatProfileSignals.creatorProfileRefreshProfileIds.collect { profileId ->
                if (profileId == creatorId.value) {
                    clearCwsProfileCachesForSettingsSave()
                }
            }
        }
    }

    /** Posts-related endpoints of [api]. */
    private val postsApi: Posts
        get() = api.posts
}
