/*
 * Holds the Compose state of one creator's shop screen and fills it from the network: profile,
 * follower and post statistics, paged trending posts, recent posts and videos, recent products,
 * product sets, gift guides and a consumer-profile sample. Feed fetches run on vmScope and parse a
 * page. They then load its post stats and saved post ids, push those into the saves cache and
 * onLikedPostsResolved, and only then append the page to state. Feed jobs capture
 * feedFetchGeneration at start and drop their results once resetFeedStateForPullToRefresh bumps
 * it. Is-fetching flags and last fetched cursors block duplicate page requests. Init listens for
 * profile signals, and dispose cancels both scopes.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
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
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import common.format
import kotlinx.coroutines.cancel
import memorycache.MemoryCache
import models.FollowersStatistics
import models.PostsStatistics
import models.SingleProfileDelta
import timber.log.Timber
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.wishcollection.api.applySavedPostIdsFromServer
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists
import kotlinx.serialization.SerializationException
import models.socialproof.PostStatsResponse
import com.cyrorio.liketoknowit.wishcollection.api.applyPostStatsFromServer
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts
import androidx.compose.runtime.toMutableStateList
import api.brands.Brands
import models.PostV3
import models.PostsV3Response
import common.extensions.KotlinExtensions.nullIfBlank
import models.brands.request.UserIdsRequest

/** Pinned posts sorted by pinnedAt descending, then unpinned posts in original order. */
fun orderedPinnedFirst(posts: List<Post?>): List<Post?> {
    // A null post, or one whose pinnedAt is null or blank, lands in the unpinned group.
    val (pinned, unpinned) = posts.partition { !it?.pinnedAt.isNullOrBlank() }
    // pinnedAt is compared as a string, and sortedByDescending is stable, so equal values keep
    // their input order. Example: posts with pinnedAt "b", null and "c" come out as "c", "b", then
    // the null one.
    return pinned.sortedByDescending { it?.pinnedAt } + unpinned
}

/**
 * All state is passed in as MutableState or snapshot lists, so the caller can hold and observe it;
 * the defaults create fresh empty state. postList needs at least two entries: index 0 collects
 * recent posts as PostV3 and index 1 recent videos. onLikedPostsResolved only ever receives
 * non-empty id lists, onProfileResolved fires after a successful profile load, and
 * onNoVideoForBrandResolved gets whether recentVideosList is still empty after a videos page.
 */
class CreatorShopHydrationVM(
    val creatorId: MutableState<String?>,
    val creator: MutableState<Publisher?>,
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
    val currentProfileIdProvider: () -> String = { PublisherFlowConfig.currentProfileId.orEmpty() },
) : KoinComponent {
    private companion object {
        const val MAX_RECENT_FETCH_FAILURE_RETRIES = 3
    }

    /** Marks this VM as cleared. */
    @Volatile
    private var isDisposed = false

    // Resolved from Koin on first access; every network call below goes through it, directly or
    // via postsApi.
    val api: Api by inject()

    /** Last cursor fetched for trending posts. */
    @Volatile
    private var lastFetchedTrendingCursor: String? = null
    // A plain field, while the other is-fetching flags are Compose state, so writes to it trigger
    // no recomposition. It is set before launch and cleared in the job's finally block only if the
    // generation is still current.
    var isFetchingTrendingPosts = false

    /** Last cursor fetched for recent posts. */
    @Volatile
    private var lastFetchedRecentCursor: String? = null
    // Set true synchronously by fetchRecentPosts and fetchRecentPostsAsync before the request, so
    // a second call in the meantime returns early.
    var isFetchingRecentPosts by mutableStateOf(false)
    // Counts failed recent-post pages in a row. fetchRecentPosts stops at 3, and a successful page
    // or a pull-to-refresh resets it to 0. A page dropped as stale neither counts nor resets.
    private var consecutiveRecentFetchFailures = 0

    /** Last cursor fetched for recent videos. */
    @Volatile
    private var lastFetchedRecentVideosCursor: String? = null
    var isFetchingRecentVideos by mutableStateOf(false)
    // Same cap as the recent posts counter, but fetchRecentVideos raises it in its finally block;
    // fetchRecentVideosAsync never touches it.
    private var consecutiveRecentVideosFetchFailures = 0

    /** Whether recent products are being fetched. */
    var isFetchingRecentProducts by mutableStateOf(false)
    // This class only ever sets these two flags to false, in resetFeedStateForPullToRefresh when
    // the matching tab is included.
    var hasLoadedProductsTabData by mutableStateOf(false)
    var hasLoadedVideosTabData by mutableStateOf(false)

    // Lazily Koin-injected like api. The saves cache receives the post stats and saved ids of
    // every feed page, and the wish list fetcher hydrates product wish state.
    private val postSavesCache: PostSavesCache by inject()

    private val wishListFetcher: WishListFetcher by inject()

    /** Generation counter for feed fetches. */
    private val feedFetchGeneration = AtomicLong(0L)

    // Holds only the two signal collectors started in init. Each scope has its own SupervisorJob,
    // so one failing child does not cancel its siblings.
    private val profileEditsScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Runs every job launched by the public fetch methods and the wish-state syncs; the suspend
    // *Async variants run in the caller's coroutine instead.
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        CreatorAuditTrace.mark(CreatorAuditTrace.Phase.CREATOR_SHOP_VM_INIT)
        // Checked once, with the creatorId value at construction; a later change of creatorId
        // neither starts nor stops the profile-edit collector.
        if (isOwnShop()) {
            profileEditsScope.launch {
                ProfileEditSignals.profileEdited.collect {
                    // The cache entry is dropped first. fetchProfile and fetchFollowersStatistics
                    // then only launch jobs on vmScope and return, so the collector does not wait
                    // for the reloads.
                    clearCachesForProfileEdit()
                    fetchProfile()
                    fetchFollowersStatistics()
                }
            }
        }
        // Runs for every shop, own or not. Each emitted profile id is compared with
        // creatorId.value at the moment it arrives, and the comparison is case-sensitive, unlike
        // isOwnShop.
        profileEditsScope.launch {
            CreatorChatProfileSignals.creatorProfileRefreshProfileIds.collect { profileId ->
                if (profileId == creatorId.value) {
                    clearCwsProfileCachesForSettingsSave()
                }
            }
        }
    }

    /** Drops the memory-cached copy of this shop's creator, so the reloads after an edit see the new profile. */
    private fun clearCachesForProfileEdit() {
        // No-op when creatorId is null.
        creatorId.value?.let { MemoryCache.generalMemoryCache.removeProfile(it) }
    }

    /** The creator's settings were saved elsewhere: the cached profile is dropped, the next load is fresh. */
    private fun clearCwsProfileCachesForSettingsSave() {
        creatorId.value?.let { MemoryCache.generalMemoryCache.removeProfile(it) }
    }

    /** Trending page details: post stats and the ids of the posts the user saved, fetched side by side. */
    private suspend fun CoroutineScope.fetchTrendingPostDetails(
        onPostStatsFetched: (PostStatsResponse?) -> Unit,
        onLikedPostIdsFetched: (List<String>) -> Unit,
        postIds: List<String>,
    ) {
        // Both requests start before either is awaited, so they overlap. As children of the
        // receiver scope, a failure escaping either one cancels the other and is rethrown from
        // await.
        val stats = async { FetchTrendingPostsStatsDeferred(this@CreatorShopHydrationVM, postIds)() }
        val saved = async { FetchTrendingPostsSavedDeferred(postIds)() }
        // The stats callback runs as soon as stats arrive, possibly while the saved-id request is
        // still running.
        onPostStatsFetched(stats.await())
        onLikedPostIdsFetched(saved.await())
    }

    /** A feed page's post stats and saved post ids, fetched side by side; failures give null / none. */
    private suspend fun CoroutineScope.loadPostStatsAndLikes(
        assignPostStatsPage: (PostStatsResponse?) -> Unit,
        assignLikedPostIds: (List<String>) -> Unit,
        vm: CreatorShopHydrationVM = this@CreatorShopHydrationVM,
        postIds: List<String>,
    ) {
        // Same shape as fetchTrendingPostDetails: two overlapping async calls, with stats assigned
        // before the saved ids are awaited. vm defaults to this instance, so callers may omit it.
        val stats = async { PostStatsDeferred(vm, postIds)(this) }
        val saved = async { SavedPostIdsDeferred(postIds)(this) }
        assignPostStatsPage(stats.await())
        assignLikedPostIds(saved.await())
    }

    /** Recent posts' stats and saved post ids, side by side. */
    private suspend fun CoroutineScope.loadRecentPostsDetails(
        onPostsJsonArrived: (PostStatsResponse?) -> Unit,
        onLikedPostsArrived: (List<String>) -> Unit,
        postIds: List<String>,
    ) {
        // Holders filled by hydrateRecentPosts. stats starts null and saved starts as an empty
        // list, so the callbacks get null or an empty list for anything it leaves unset.
        val stats = Ref.ObjectRef<PostStatsResponse?>()
        val saved = Ref.ObjectRef<List<String>>().apply { element = emptyList() }
        hydrateRecentPosts(stats, saved, this@CreatorShopHydrationVM, postIds)
        onPostsJsonArrived(stats.element)
        onLikedPostsArrived(saved.element)
    }

    /** Recent videos' stats and saved post ids, side by side. */
    private suspend fun CoroutineScope.loadRecentVideoDetails(
        onPostsJsonArrived: (PostStatsResponse?) -> Unit,
        onLikedPostsArrived: (List<String>) -> Unit,
        postIds: List<String>,
    ) {
        // Same holder setup as loadRecentPostsDetails, filled by hydrateRecentVideos instead.
        val stats = Ref.ObjectRef<PostStatsResponse?>()
        val saved = Ref.ObjectRef<List<String>>().apply { element = emptyList() }
        hydrateRecentVideos(stats, saved, this@CreatorShopHydrationVM, postIds)
        onPostsJsonArrived(stats.element)
        onLikedPostsArrived(saved.element)
    }

    /** Posts-related endpoints of [api]. */
    private val postsApi: Posts
        get() = api.posts
    // Returns the new value. resetFeedStateForPullToRefresh calls it first, so every job holding
    // an older value becomes stale.
    internal fun bumpFeedFetchGeneration(): Long = feedFetchGeneration.incrementAndGet()

    // A fetch is stale once a newer generation has been started.
    internal fun isStaleFeedFetchGeneration(generation: Long): Boolean =
        generation != feedFetchGeneration.get()

    // Guards the finally blocks. Example: a trending job starts at generation 4, and
    // pull-to-refresh bumps the counter to 5 and clears the flag. A new job at 5 then sets the
    // flag true again. When the old job ends, 4 != 5, so it leaves the new job's flag set.
    private fun endFeedFetchJobIfCurrent(generation: Long, onEnd: () -> Unit) {
        if (!isStaleFeedFetchGeneration(generation)) {
            onEnd()
        }
    }

    // Idempotent. Cancelling both scopes stops the signal collectors and any running fetch or
    // wish-state job, but every state value keeps its contents.
    fun dispose() {
        if (isDisposed) return
        isDisposed = true
        profileEditsScope.cancel()
        vmScope.cancel()
    }

    // Compares ignoring case, so "AbC" matches "abc". A null or blank shop id, or a blank current
    // profile id, returns false; the default provider gives "" when no profile id is set.
    fun isOwnShop(): Boolean {
        val shopId = creatorId.value
        if (shopId.isNullOrBlank()) return false
        val currentUserId = currentProfileIdProvider()
        if (currentUserId.isNullOrBlank()) return false
        return shopId.equals(currentUserId, ignoreCase = true)
    }

    // Fire-and-forget wrapper; the other public fetch methods that pair with a fetch*Async
    // function launch it the same way.
    fun fetchProfile() {
        vmScope.launch {
            fetchProfileAsync()
        }
    }

    // Suspends until the profile is fetched, decoded with the SingleProfileDelta serializer of
    // format, stored in creator and added to the memory cache. Any exception, including a decode
    // failure, is logged and leaves creator unchanged, and onProfileResolved is then not called.
    internal suspend fun fetchProfileAsync() {
        try {
            val currentCreatorId = creatorId.value ?: run {
                Timber.d("fetchProfileAsync -> creatorId is null, skipping fetch")
                return
            }

            Timber.d("fetchProfileAsync -> fetching for profileId: $currentCreatorId")

            val response = api.profile.fetchProfileById(currentCreatorId, false)

            Timber.d("fetchProfileAsync -> response received, parsing...")

            val profileDelta=  format.decodeFromString(SingleProfileDelta.serializer(), response)
            val profile =profileDelta.profile
            val hasActivatedChat = profile.hasActivatedChat
            val displayName = profile.displayName
            Timber.d("fetchProfileAsync -> hasActivatedChat: $hasActivatedChat, displayName: $displayName")

            // creator is written before the cache and the callback, so onProfileResolved already
            // sees the new value.
            creator.value = Publisher(profile.toLegacy())
            MemoryCache.generalMemoryCache.addProfile(profile, false)
            onProfileResolved()
        } catch (e: Exception) {
            Timber.e(e, "fetchProfileAsync -> error: ${e.message}")
        }
    }

    fun fetchFollowersStatistics() {
        vmScope.launch {
            fetchFollowersStatisticsAsync()
        }
    }

    // A null creatorId returns silently. Errors are logged at debug level, and the previous
    // statistics stay in place.
    internal suspend fun fetchFollowersStatisticsAsync() {
        try {
            val id = creatorId.value ?: return
            val response = api.ltk.fetchFollowersStatisticsById(id)
            followersStatistics.value = format
                .decodeFromString(FollowersStatistics.serializer(), response).followersStatistics
        } catch (e: Exception) {
            Timber.d("fetchFollowersStatisticsAsync -> error: ${e.message}")
        }
    }

    fun fetchPostsStatistics() {
        vmScope.launch {
            fetchPostsStatisticsAsync()
        }
    }

    // Same flow as the followers statistics. On success postsStatistics takes the decoded value,
    // which may itself be null; on failure it is left unchanged.
    internal suspend fun fetchPostsStatisticsAsync() {
        try {
            val profileId = creatorId.value ?: run {
                Timber.d("fetchPostsStatisticsAsync -> creatorId is null, skipping fetch")
                return
            }

            Timber.d("fetchPostsStatisticsAsync -> fetching for profileId: $profileId")

            val response = api.ltk.fetchPostsStatisticsById(profileId)
            Timber.d("fetchPostsStatisticsAsync -> response: $response")

            val statistics = format.decodeFromString(PostsStatistics.serializer(), response).postsStatistics
            Timber.d("fetchPostsStatisticsAsync -> parsed postsCount: ${statistics?.postsCount}")

            postsStatistics.value = statistics
        } catch (e: Exception) {
            Timber.e(e, "fetchPostsStatisticsAsync -> error: ${e.message}")
        }
    }

    /** Reasons for a guarded trending fetch call that did not load the trending feed. */
    internal enum class TrendingFetchShortCircuitReason {
        /** Another trending request is already in flight ([CreatorShopHydrationVM.isFetchingTrendingPosts]). */
        IN_FLIGHT,

        /** The requested cursor was already loaded (saw-cursor dedupe). */
        SAME_CURSOR,
    }

    fun fetchProductSets() {
        vmScope.launch {
            fetchProductSetsAsync()
        }
    }

    internal suspend fun fetchProductSetsAsync() {
        // Captured before the request, so a pull-to-refresh during the request or during cover
        // hydration makes this result stale.
        val generation = feedFetchGeneration.get()
        try {
            val creatorId = creatorId.value ?: return
            val giftGuidesApi = api.giftGuides
            val giftGuideResponse = giftGuidesApi.fetchProductSetsByProfile(
                creatorId,
                "8",
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
            )
            // Keeps at most the first five sets returned. A null list returns without touching
            // productSets, so the previous sets remain.
            val refreshedProductSets = giftGuideResponse.giftGuides?.take(5) ?: return
            // coroutineScope waits for every cover hydration before going on, so the published
            // sets already carry their cover URLs. Each hydration logs its own non-cancellation
            // errors, so one failing set does not cancel the rest.
            coroutineScope {
                refreshedProductSets.forEach { productSet ->
                    launch { hydrateProductSetCoverPhotoUrlsIfMissing(productSet) }
                }
            }
            // Drop the results if a newer feed fetch has started meanwhile.
            if (isStaleFeedFetchGeneration(generation)) return
            // Replaces rather than appends, so after each successful call the list holds at most
            // five sets.
            productSets.clear()
            productSets.addAll(refreshedProductSets)
        } catch (e: Exception) {
            Timber.d("fetchProductSetsAsync -> error: ${e.message}")
        }
    }

    suspend fun hydrateProductSetCoverPhotoUrlsIfMissing(productSet: GiftGuide) {
        hydrateShopCollectionCoverPhotoUrlsIfMissing(productSet)
    }

    // Mutates giftGuide in place. The list publishing in fetchProductSetsAsync and
    // fetchGiftGuidesAsync waits for this so the covers are set first.
    suspend fun hydrateShopCollectionCoverPhotoUrlsIfMissing(giftGuide: GiftGuide) {
        // Nothing to do when covers already exist or there is no usable collection id.
        if (!giftGuide.coverPhotoUrls.isNullOrEmpty()) return
        val collectionId = giftGuide.collectionId?.takeIf { !it.isBlank() } ?: return
        try {
            val giftGuidesApi = api.giftGuides
            // A null or blank subtype falls back to "GIFT_GUIDE", and a null profileId to an empty
            // string.
            val productResponse = giftGuidesApi.fetchGiftGuidesProducts(
                collectionId,
                "4",
                "",
                giftGuide.subtype?.takeIf { !it.isBlank() } ?: "GIFT_GUIDE",
                giftGuide.profileId ?: "",
                true,
                IsFeatureFlag.useNetworkCache()
            )
            // Example: six products where two have a blank imageUrl give four URLs. If every
            // imageUrl is null or blank, the list is empty and coverPhotoUrls keeps its old value.
            val coverPhotoUrls = productResponse.products
                ?.mapNotNull { product -> product.imageUrl?.takeIf { !it.isBlank() } }
                ?.take(4)
                ?: emptyList()
            if (coverPhotoUrls.isNotEmpty()) {
                giftGuide.coverPhotoUrls = coverPhotoUrls
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the surrounding coroutineScope or vmScope stops the work
            // instead of being logged as an error.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "hydrateShopCollectionCoverPhotoUrlsIfMissing -> error for collectionId=$collectionId")
        }
    }

    fun fetchGiftGuides() {
        vmScope.launch {
            fetchGiftGuidesAsync()
        }
    }

    // Mirrors fetchProductSetsAsync, with fetchGiftGuidesByProfile as the source and giftGuides as
    // the target. It uses the same cover hydration, the same five-entry cap and the same staleness
    // check.
    internal suspend fun fetchGiftGuidesAsync() {
        val generation = feedFetchGeneration.get()
        try {
            val creatorId = creatorId.value ?: return
            val giftGuidesApi = api.giftGuides
            val giftGuideResponse = giftGuidesApi.fetchGiftGuidesByProfile(
                creatorId,
                "8",
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
            )
            val refreshedGiftGuides = giftGuideResponse.giftGuides?.take(5) ?: return
            coroutineScope {
                refreshedGiftGuides.forEach { giftGuide ->
                    launch { hydrateShopCollectionCoverPhotoUrlsIfMissing(giftGuide) }
                }
            }
            // Drop the results if a newer feed fetch has started meanwhile.
            if (isStaleFeedFetchGeneration(generation)) return
            giftGuides.clear()
            giftGuides.addAll(refreshedGiftGuides)
        } catch (e: Exception) {
            Timber.d("fetchGiftGuidesAsync -> error: ${e.message}")
        }
    }

    internal fun shouldShortCircuitTrendingFetch(
        requestedCursor: String?,
        lastFetchedCursor: String?,
        isInFlight: Boolean
    ): TrendingFetchShortCircuitReason? {
        // An in-flight request wins over cursor dedupe. A null requested cursor (the first page)
        // never counts as seen. Examples: ("c2", "c2", false) gives SAME_CURSOR, ("c2", "c2",
        // true) gives IN_FLIGHT, and (null, null, false) gives null, so the fetch goes ahead.
        if (isInFlight) {
            return TrendingFetchShortCircuitReason.IN_FLIGHT
        }
        // The feed fetches record a cursor only after its page was applied, so a match means that
        // page is already in state.
        if (requestedCursor != null && requestedCursor == lastFetchedCursor) {
            return TrendingFetchShortCircuitReason.SAME_CURSOR
        }
        return null
    }

    // Recent posts and recent videos share the trending rule and its reason type.
    internal fun shouldShortCircuitRecentFetch(
        requestedCursor: String?,
        lastFetchedCursor: String?,
        isInFlight: Boolean
    ): TrendingFetchShortCircuitReason? =
        shouldShortCircuitTrendingFetch(requestedCursor, lastFetchedCursor, isInFlight)

    internal fun shouldShortCircuitRecentVideosFetch(
        requestedCursor: String?,
        lastFetchedCursor: String?,
        isInFlight: Boolean
    ): TrendingFetchShortCircuitReason? =
        shouldShortCircuitTrendingFetch(requestedCursor, lastFetchedCursor, isInFlight)

    /**
     * Fetches the next page of trending posts for the creator and merges it into the state
     * already loaded, unless the same cursor was already fetched or a fetch is in flight.
     */
    fun fetchTrendingPosts() {
        // null on the first page, when no response is loaded yet.
        val cursorToFetch = trendingPosts.value?.meta?.next
        val reason = shouldShortCircuitTrendingFetch(
            cursorToFetch,
            lastFetchedTrendingCursor,
            isFetchingTrendingPosts,
        )
        if (reason != null) {
            Timber.d("[ANDROID-1430] short-circuit fetchTrendingPosts reason=$reason cursor=$cursorToFetch")
            return
        }
        // Flag and generation are taken synchronously before launch. A second call right after
        // this one therefore sees IN_FLIGHT, and a reset before the job even starts already makes
        // it stale.
        isFetchingTrendingPosts = true
        val generation = feedFetchGeneration.get()
        vmScope.launch {
            try {
                // With a null creatorId the body is skipped: no cursor is recorded, and the flag
                // is still cleared in finally.
                creatorId.value?.let { id ->
                    val response = postsApi.fetchTrendingPosts(id, cursorToFetch, 10)
                    // Parsed with Gson into PostsResponse and passed through filterBlocked before
                    // the ids are taken; null ids are dropped.
                    val newPosts = (
                        GsonRs.gsonRs.fromJson(response, PostsResponse::class.java)
                    ).filterBlocked()
                    val postIds = newPosts.posts?.mapNotNull { it?.id } ?: emptyList()
                    // Checked before the stats and saved-id requests, so a stale page costs no
                    // further calls.
                    if (isStaleFeedFetchGeneration(generation)) return@launch
                    // Here stats and saved ids are requested one after the other, even for an
                    // empty id list. A network error reaches the outer catch and drops the page;
                    // only a stats decode failure becomes null.
                    val postStatsResponse = api.postStats.getPostStatsForPosts(postIds)
                    val postStats = try {
                        format.decodeFromString(PostStatsResponse.serializer(), postStatsResponse)
                    } catch (_: SerializationException) {
                        null
                    }
                    // A failed saved-id lookup is logged and treated as no saved posts, so the
                    // page is still applied.
                    val savedIdsServer = try {
                        fetchSavedPostIdsFromLists(postIds)
                    } catch (e: Exception) {
                        Timber.e(e, "fetchTrendingPosts -> error fetching saved posts")
                        emptyList()
                    }
                    // Checked again after both requests, right before any state is written.
                    if (isStaleFeedFetchGeneration(generation)) return@launch
                    postStats?.postStats?.let { applyPostStatsToTarget(it, trendingPostsStats) }
                    applySavedPostIdsFromServer(postSavesCache, savedIdsServer)
                    // The saves cache always gets the list; the callback only gets a non-empty
                    // one.
                    if (savedIdsServer.isNotEmpty()) onLikedPostsResolved(savedIdsServer)
                    // isNullOrEmpty() != false is true when the response or its posts is null, or
                    // posts is empty. In that case the page replaces the response; otherwise each
                    // list is appended in place.
                    if (trendingPosts.value?.posts?.isNullOrEmpty() != false) {
                        trendingPosts.value = newPosts
                    } else {
                        // These appends mutate the response already held by trendingPosts without
                        // assigning a new value. commentLimits and meta are replaced, so meta.next
                        // becomes this page's next cursor.
                        trendingPosts.value?.activities?.addAll(newPosts.activities ?: listOf())
                        trendingPosts.value?.posts?.addAll(newPosts.posts ?: listOf())
                        trendingPosts.value?.coverPhotos?.addAll(newPosts.coverPhotos ?: listOf())
                        trendingPosts.value?.mediaObjects?.addAll(newPosts.mediaObjects ?: listOf())
                        trendingPosts.value?.profiles?.addAll(newPosts.profiles ?: listOf())
                        trendingPosts.value?.products?.addAll(newPosts.products ?: listOf())
                        trendingPosts.value?.productDetails?.addAll(
                            newPosts.productDetails ?: listOf(),
                        )
                        trendingPosts.value?.productReferences?.addAll(
                            newPosts.productReferences ?: listOf(),
                        )
                        trendingPosts.value?.commentCounts?.addAll(
                            newPosts.commentCounts ?: listOf(),
                        )
                        trendingPosts.value?.commentLimits = newPosts.commentLimits
                        trendingPosts.value?.topComments?.addAll(newPosts.topComments ?: listOf())
                        trendingPosts.value?.meta = newPosts.meta
                    }
                    // The flat list grows by each page and is cleared only by
                    // resetFeedStateForPullToRefresh.
                    trendingPostsList.addAll(newPosts.posts ?: emptyList())
                    syncWishStatesForTrendingProducts()
                    // Records the cursor this page was requested with, which turns a repeat
                    // request for it into SAME_CURSOR.
                    lastFetchedTrendingCursor = cursorToFetch
                }
            } catch (e: Exception) {
                Timber.d("fetchTrendingPosts -> error: ${e.message}")
            } finally {
                // Cleared whether the page succeeded, failed or was dropped, unless a newer
                // generation has taken over the flag.
                endFeedFetchJobIfCurrent(generation) { isFetchingTrendingPosts = false }
            }
        }
    }

    // Suspend variant of fetchTrendingPosts. It runs in the caller's coroutine and returns after
    // the page is applied or dropped. Stats and saved ids load concurrently through
    // fetchTrendingPostDetails, and both are skipped for an empty page.
    internal suspend fun fetchTrendingPostsAsync() {
        val nextCursor = trendingPosts.value?.meta?.next
        // Check the short-circuit decision before flagging the fetch as in flight.
        shouldShortCircuitTrendingFetch(
            requestedCursor = nextCursor,
            lastFetchedCursor = lastFetchedTrendingCursor,
            isInFlight = isFetchingTrendingPosts,
        )?.let { reason ->
            Timber.d("[ANDROID-1430] short-circuit fetchTrendingPostsAsync reason=$reason cursor=$nextCursor")
            return
        }
        isFetchingTrendingPosts = true
        val generation = feedFetchGeneration.get()
        try {
            // A null creatorId returns from inside the argument list. That return still passes
            // through finally, so the flag is cleared.
            val campaignJson =
                postsApi.fetchTrendingPosts(
                    profileID = creatorId.value ?: return,
                    next = nextCursor,
                    limit = 10,
                )

            val trendingPostsPage =
                GsonRs.gsonRs.fromJson(campaignJson, PostsResponse::class.java)
                    .filterBlocked()
            val postIds = trendingPostsPage.posts?.mapNotNull { it?.id }.orEmpty()

            if (isStaleFeedFetchGeneration(generation)) return

            var postStatsResponse: PostStatsResponse? = null
            var likedPostIds: List<String> = emptyList()
            // For a page without posts both holders stay null and empty, so no stats are added and
            // an empty id list goes to the saves cache.
            if (postIds.isNotEmpty()) {
                coroutineScope {
                    fetchTrendingPostDetails(
                        onPostStatsFetched = { postStatsResponse = it },
                        onLikedPostIdsFetched = { likedPostIds = it },
                        postIds = postIds,
                    )
                }
            }

            if (isStaleFeedFetchGeneration(generation)) return

            postStatsResponse?.postStats?.let { applyPostStatsToTarget(it, trendingPostsStats) }
            applySavedPostIdsFromServer(
                cache = postSavesCache,
                postIds = likedPostIds,
            )
            if (likedPostIds.isNotEmpty()) {
                onLikedPostsResolved.invoke(likedPostIds)
            }

            // Appends through appendInPlace when earlier posts exist; otherwise the page replaces
            // the response.
            if (trendingPosts.value?.posts != null && trendingPosts.value?.posts?.isNotEmpty() == true) {
                trendingPosts.value?.appendInPlace(trendingPostsPage)
            } else {
                trendingPosts.value = trendingPostsPage
            }
            trendingPostsList.addAll(trendingPostsPage.posts ?: emptyList())
            syncWishStatesForTrendingProducts()

            // The cursor only advances after a successful apply, so a failed page can be fetched again.
            lastFetchedTrendingCursor = nextCursor
        } catch (e: Exception) {
            Timber.d("fetchTrendingPostsAsync -> error: ${e.message}")
        } finally {
            endFeedFetchJobIfCurrent(generation) {
                isFetchingTrendingPosts = false
            }
        }
    }

    // Appends without removing earlier entries, so stats for all loaded pages accumulate; recent
    // posts and recent videos both write to recentPostsStats. Each call also pushes the stats into
    // the saves cache, even when target is null.
    private fun applyPostStatsToTarget(
        postStats: List<PostStat>,
        target: SnapshotStateList<PostStat>?,
    ) {
        target?.addAll(postStats)
        applyPostStatsFromServer(postSavesCache, postStats)
    }

    private suspend fun hydrateSavedPostIdsForCreatorShop(postIds: List<String>) {
        if (postIds.isEmpty()) return
        val likedPostIds =
            fetchSavedPostIdsFromLists(postIds)
        applySavedPostIdsFromServer(
            cache = postSavesCache,
            postIds = likedPostIds,
        )
        if (likedPostIds.isNotEmpty()) {
            onLikedPostsResolved.invoke(likedPostIds)
        }
    }

    // Launch a wish list fetch for the loaded trending products
    private fun syncWishStatesForTrendingProducts() {
        // Sends every product loaded so far, not just the new page's. Null products are dropped,
        // and nothing is launched when none remain.
        val products = trendingPosts.value?.products ?: return
        val productList = products.filterNotNull()
        if (productList.isEmpty()) return
        // Fire-and-forget with no generation check; a failure is logged at warn level and leaves
        // the products as they were.
        vmScope.launch {
            try {
                wishListFetcher.hydrateSavedWishStateForProducts(productList)
            } catch (e: Exception) {
                Timber.w(e, "syncWishStatesForTrendingProducts failed")
            }
        }
    }

    // Same pipeline as fetchTrendingPosts, but through the search posts endpoint and with a
    // failure cap. Once three pages in a row have failed, every call returns early until
    // resetFeedStateForPullToRefresh clears the counter.
    fun fetchRecentPosts() {
        // Stop fetching after three consecutive failures.
        if (consecutiveRecentFetchFailures >= 3) {
            Timber.d("[ANDROID-1682] short-circuit fetchRecentPosts reason=FAILURE_CAP failures=$consecutiveRecentFetchFailures")
            return
        }
        val cursor = recentPosts.value?.meta?.next
        val skipReason = shouldShortCircuitRecentFetch(cursor, lastFetchedRecentCursor, isFetchingRecentPosts)
        if (skipReason != null) {
            Timber.d("[ANDROID-1682] short-circuit fetchRecentPosts reason=$skipReason cursor=$cursor")
            return
        }
        if (!isFetchingRecentPosts) {
            isFetchingRecentPosts = true
            val genAtLaunch = feedFetchGeneration.get()
            vmScope.launch {
                try {
                    // The cursor is read again inside the job and a null one is sent as an empty
                    // string. This re-read value is what lastFetchedRecentCursor records.
                    creatorId.value?.let { creatorId ->
                        val nextCursor = recentPosts.value?.meta?.next
                        val json = api.search.fetchInitialPostsForCreatorShopUsingPostsEndPoint(
                            profileID = creatorId,
                            next = nextCursor ?: "",
                            useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
                        )
                        val postsResp: PostsResponse = GsonRs.gsonRs.fromJson(json, PostsResponse::class.java).let {
                            it.filterBlocked()
                        }
                        val ids = postsResp.posts
                            ?.mapNotNull { it?.id }
                            .orEmpty()
                        if (isStaleFeedFetchGeneration(genAtLaunch)) return@launch
                        var statsRespHolder: PostStatsResponse? = null
                        var likedHolder: List<String> = emptyList()
                        // Stats and saved ids are loaded concurrently, and only for a non-empty
                        // page.
                        if (ids.isNotEmpty()) {
                            // Loads post stats and liked post ids for the fetched page in parallel.
                            coroutineScope {
                                loadPostStatsAndLikes(
                                    { statsRespHolder = it },
                                    { likedHolder = it },
                                    this@CreatorShopHydrationVM,
                                    ids
                                )
                            }
                        }
                        if (isStaleFeedFetchGeneration(genAtLaunch)) return@launch
                        statsRespHolder?.postStats?.let {
                            applyPostStatsToTarget(it, recentPostsStats)
                        }
                        applySavedPostIdsFromServer(postSavesCache, likedHolder)
                        if (likedHolder.isNotEmpty()) {
                            onLikedPostsResolved.invoke(likedHolder)
                        }
                        // A third check after the callbacks, just before the feed state is
                        // written.
                        if (isStaleFeedFetchGeneration(genAtLaunch)) return@launch
                        if (!recentPosts.value?.posts.isNullOrEmpty()) {
                            recentPosts.value?.appendInPlace(postsResp)
                        } else {
                            recentPosts.value = postsResp
                        }
                        recentPostsList.addAll(postsResp.posts.orEmpty())
                        // The same JSON is decoded a second time, with format and PostsV3Response,
                        // into the PostV3 entries appended to postList[0].
                        postList[0].value.postsV3Posts.addAll(postsV3Of(json))
                        lastFetchedRecentCursor = nextCursor
                        // Only a fully applied page resets the failure count.
                        consecutiveRecentFetchFailures = 0
                    }
                } catch (ex: Exception) {
                    Timber.d("fetchRecentPosts -> error: ${ex.message}")
                    // Every exception thrown inside the job counts towards the cap; a stale return
                    // does not.
                    consecutiveRecentFetchFailures++
                } finally {
                    endFeedFetchJobIfCurrent(genAtLaunch) { isFetchingRecentPosts = false }
                }
            }
        }
    }

    // Videos counterpart of fetchRecentPosts via fetchCreatorShopProfileVideos; after each applied
    // page it also reports through onNoVideoForBrandResolved whether the video list is empty.
    fun fetchRecentVideos() {
        // Stop fetching after three consecutive failures.
        if (consecutiveRecentVideosFetchFailures >= 3) {
            Timber.d(
                "[ANDROID-1682] short-circuit fetchRecentVideos " +
                    "reason=FAILURE_CAP failures=$consecutiveRecentVideosFetchFailures",
            )
            return
        }
        val cursor = recentVideos.value?.meta?.next
        shouldShortCircuitRecentVideosFetch(
            requestedCursor = cursor,
            lastFetchedCursor = lastFetchedRecentVideosCursor,
            isInFlight = isFetchingRecentVideos,
        )?.let { reason ->
            Timber.d(
                "[ANDROID-1682] short-circuit fetchRecentVideos reason=$reason cursor=$cursor",
            )
            return
        }
        // A second in-flight check after the shared rule; the next line sets the flag before
        // launching.
        if (isFetchingRecentVideos) return
        isFetchingRecentVideos = true
        val gen = feedFetchGeneration.get()
        vmScope.launch {
            // Set in catch and read in finally, so the failure count rises after the flag is
            // released, and it rises even when the generation is stale.
            var fetchFailed = false
            try {
                val brandName = creatorId.value ?: return@launch
                // Re-read inside the job; this is the cursor sent and later recorded.
                val pageCursor = recentVideos.value?.meta?.next
                val json = postsApi.fetchCreatorShopProfileVideos(
                    brandName,
                    next = pageCursor,
                    useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
                )
                val fetched = json.let {
                    (
                        GsonRs.gsonRs.fromJson(it, PostsResponse::class.java)
                    ).filterBlocked()
                }
                val postIds = fetched.posts?.mapNotNull { it?.id } ?: emptyList()
                if (isStaleFeedFetchGeneration(gen)) return@launch
                var page: PostStatsResponse? = null
                var liked: List<String> = emptyList()
                if (postIds.isNotEmpty()) {
                    coroutineScope {
                        loadPostStatsAndLikes(
                            assignPostStatsPage = { page = it },
                            assignLikedPostIds = { liked = it },
                            postIds = postIds,
                        )
                    }
                }
                if (isStaleFeedFetchGeneration(gen)) return@launch
                // Video stats also go into recentPostsStats; there is no separate videos stats
                // list.
                page?.postStats?.let { applyPostStatsToTarget(it, recentPostsStats) }
                applySavedPostIdsFromServer(postSavesCache, liked)
                if (liked.isNotEmpty()) {
                    onLikedPostsResolved(liked)
                }
                if (isStaleFeedFetchGeneration(gen)) return@launch

                if (recentVideos.value?.posts?.isNotEmpty() == true) {
                    recentVideos.value?.appendInPlace(other = fetched)
                } else {
                    recentVideos.value = fetched
                }

                recentVideosList.addAll(fetched.posts ?: emptyList())
                postList[1].value.postsV3Posts.addAll(postsV3Of(json))
                // Reports true while no video has been loaded across all pages so far, for example
                // when a first page has every post filtered out.
                onNoVideoForBrandResolved(recentVideosList.isEmpty())
                lastFetchedRecentVideosCursor = pageCursor
                // Reset the failure cap after a successful page.
                consecutiveRecentVideosFetchFailures = 0
            } catch (e: Exception) {
                fetchFailed = true
                Timber.d("fetchRecentVideos -> error: ${e.message}")
            } finally {
                endFeedFetchJobIfCurrent(gen) {
                    isFetchingRecentVideos = false
                }
                if (fetchFailed) {
                    // Counts towards the failure cap checked at the start of fetchRecentVideos.
                    consecutiveRecentVideosFetchFailures += 1
                }
            }
        }
    }

    // ── Async fetches ────────────────────────────────────────────────────────

    /** The posts of a posts page as the shop's grids show them, with their media, products and creator. */
    private fun postsV3Of(json: String): List<PostV3> =
        format.decodeFromString(PostsV3Response.serializer(), json).run { posts.orEmpty().onEach { with(Brands) { inflatePostV3(it) } } }

    // Suspend variant guarded only by isFetchingRecentPosts. It applies no cursor dedupe or
    // failure cap, and its stats and saved ids come through loadRecentPostsDetails.
    internal suspend fun fetchRecentPostsAsync() {
        if (isFetchingRecentPosts) return
        isFetchingRecentPosts = true
        val generationWhenStarted = feedFetchGeneration.get()
        try {
            val creator = creatorId.value ?: return
            val postsResponse = api.search.fetchInitialPostsForCreatorShopUsingPostsEndPoint(
                profileID = creator,
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
                next = recentPosts.value?.meta?.next ?: ""
            )
            val rawResponse = GsonRs.gsonRs.fromJson(postsResponse, PostsResponse::class.java)
            val postsNew = rawResponse.filterBlocked()
            val ids = postsNew.posts?.mapNotNull { it?.id } ?: emptyList()
            if (isStaleFeedFetchGeneration(generationWhenStarted)) return
            var fetchedPostStats: PostStatsResponse? = null
            var fetchedLikedPostListNew: List<String> = emptyList()
            if (ids.isNotEmpty()) {
                coroutineScope {
                    loadRecentPostsDetails(
                        onPostsJsonArrived = { fetchedPostStats = it },
                        onLikedPostsArrived = { fetchedLikedPostListNew = it },
                        postIds = ids
                    )
                }
            }
            if (isStaleFeedFetchGeneration(generationWhenStarted)) return
            fetchedPostStats?.postStats?.let { applyPostStatsToTarget(it, recentPostsStats) }
            applySavedPostIdsFromServer(postSavesCache, fetchedLikedPostListNew)
            if (fetchedLikedPostListNew.isNotEmpty()) {
                onLikedPostsResolved(fetchedLikedPostListNew)
            }
            if (isStaleFeedFetchGeneration(generationWhenStarted)) return
            // Replaces the response when no posts are loaded yet, and otherwise appends in place,
            // as fetchRecentPosts does.
            if (recentPosts.value?.posts.isNullOrEmpty()) {
                recentPosts.value = postsNew
            } else {
                recentPosts.value?.appendInPlace(postsNew)
            }
            recentPostsList.addAll(postsNew.posts ?: emptyList())
            postList[0].value.postsV3Posts.addAll(postsV3Of(postsResponse))
        } catch (e: Exception) {
            Timber.d("fetchRecentPostsAsync -> error: ${e.message}")
        } finally {
            endFeedFetchJobIfCurrent(generationWhenStarted) { isFetchingRecentPosts = false }
        }
    }

    // Always requests the first videos page, with no cursor. On success it replaces
    // recentVideos.value, while recentVideosList and postList[1] are appended to.
    internal suspend fun fetchRecentVideosAsync() {
        if (isFetchingRecentVideos) return
        isFetchingRecentVideos = true
        val generationWhenStarted = feedFetchGeneration.get()
        try {
            val creator = creatorId.value ?: return
            val postsResponse = postsApi.fetchCreatorShopProfileVideos(
                creator,
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
            )
            val rawResponse = GsonRs.gsonRs.fromJson(postsResponse, PostsResponse::class.java)
            val postsNew = rawResponse.filterBlocked()
            val ids = postsNew.posts?.mapNotNull { it?.id } ?: emptyList()
            if (isStaleFeedFetchGeneration(generationWhenStarted)) return
            var fetchedPostStats: PostStatsResponse? = null
            var fetchedLikedPostListNew: List<String> = emptyList()
            if (ids.isNotEmpty()) {
                coroutineScope {
                    loadRecentVideoDetails(
                        onPostsJsonArrived = { fetchedPostStats = it },
                        onLikedPostsArrived = { fetchedLikedPostListNew = it },
                        postIds = ids
                    )
                }
            }
            if (isStaleFeedFetchGeneration(generationWhenStarted)) return
            fetchedPostStats?.postStats?.let { applyPostStatsToTarget(it, recentPostsStats) }
            applySavedPostIdsFromServer(postSavesCache, fetchedLikedPostListNew)
            if (fetchedLikedPostListNew.isNotEmpty()) {
                onLikedPostsResolved(fetchedLikedPostListNew)
            }
            if (isStaleFeedFetchGeneration(generationWhenStarted)) return
            recentVideos.value = postsNew
            recentVideosList.addAll(postsNew.posts ?: emptyList())
            postList[1].value.postsV3Posts.addAll(postsV3Of(postsResponse))
            onNoVideoForBrandResolved(recentVideosList.isEmpty())
        } catch (e: Exception) {
            Timber.d("fetchRecentVideosAsync -> error: ${e.message}")
        } finally {
            endFeedFetchJobIfCurrent(generationWhenStarted) { isFetchingRecentVideos = false }
        }
    }

    /**
     * Fetches the creator's recent products. With [loadMore] the next page is appended using the
     * `meta.next` cursor, which must be non-empty; otherwise it only loads while no products are present.
     * No-op while [isFetchingRecentProducts] is true.
     */
    fun fetchRecentProducts(loadMore: Boolean = false) {
        // Examples: a call without loadMore returns when products are already present, and
        // loadMore with meta.next null or "" returns because there is no next page.
        if (isFetchingRecentProducts) return
        if (!loadMore && !recentProductsData.value?.products.isNullOrEmpty()) return
        if (loadMore && recentProductsData.value?.meta?.next.isNullOrEmpty()) return

        // Set synchronously, so a repeat call before the job ends returns at the first check.
        isFetchingRecentProducts = true

        val capturedGeneration = feedFetchGeneration.get()
        vmScope.launch {
            try {
                val currentCreatorId = creatorId.value ?: return@launch
                // A first load sends a null cursor; loadMore sends the stored next cursor.
                val next = if (loadMore) recentProductsData.value?.meta?.next else null
                val responseData = postsApi.fetchRecentProducts(
                    profileID = currentCreatorId,
                    next = next,
                    limit = 20,
                    useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
                )
                // Gson's fromJson returns null for an empty body, so response may be null, and the
                // replace branch then stores null.
                val model = GsonRs.gsonRs.fromJson(responseData, PostsResponse::class.java)
                val response = model?.filterBlocked()

                if (isStaleFeedFetchGeneration(capturedGeneration)) {
                    return@launch
                }

                // Merges into a new PostsResponse with copied lists instead of mutating the
                // current one, so the assignment changes recentProductsData.value and observers
                // see the new page. Only these seven lists and meta carry over; other fields keep
                // what PostsResponse() gives them. meta comes from the new page, so next advances
                // or ends.
                if (loadMore && recentProductsData.value != null) {
                    val currentPostsData = recentProductsData.value!!
                    val allProducts = currentPostsData.products?.toMutableList() ?: mutableListOf()
                    val newProducts = response?.products ?: emptyList()
                    allProducts.addAll(newProducts)

                    val allPosts = currentPostsData.posts?.toMutableList() ?: mutableListOf()
                    allPosts.addAll(response?.posts ?: emptyList())

                    val allProfiles = currentPostsData.profiles?.toMutableList() ?: mutableListOf()
                    allProfiles.addAll(response?.profiles ?: emptyList())

                    val allMediaObjects = currentPostsData.mediaObjects?.toMutableList() ?: mutableListOf()
                    allMediaObjects.addAll(response?.mediaObjects ?: emptyList())

                    val allProductDetails = currentPostsData.productDetails?.toMutableList() ?: mutableListOf()
                    allProductDetails.addAll(response?.productDetails ?: emptyList())

                    val allProductReferences =
                        currentPostsData.productReferences?.toMutableList() ?: mutableListOf()
                    allProductReferences.addAll(response?.productReferences ?: emptyList())

                    val allCoverPhotos =
                        currentPostsData.coverPhotos?.toMutableList() ?: mutableListOf()
                    allCoverPhotos.addAll(response?.coverPhotos ?: emptyList())

                    recentProductsData.value = PostsResponse().apply {
                        products = ArrayList(allProducts)
                        posts = ArrayList(allPosts)
                        profiles = ArrayList(allProfiles)
                        mediaObjects = ArrayList(allMediaObjects)
                        productDetails = ArrayList(allProductDetails)
                        productReferences = ArrayList(allProductReferences)
                        coverPhotos = ArrayList(allCoverPhotos)
                        meta = response?.meta
                    }
                    Timber.d("fetchRecentProducts -> total products now: ${allProducts.size}")
                } else {
                    // A first load, or loadMore with no data yet: the page replaces the value
                    // outright.
                    recentProductsData.value = response
                }

                Timber.d(
                    "fetchRecentProducts -> fetched ${response?.products?.size ?: 0} products, loadMore: $loadMore, hasNext: ${response?.meta?.next?.isNotEmpty()}"
                )
                // Uses the generation captured before the request, so a refresh in between makes
                // the sync skip its publish.
                syncWishStatesForRecentProducts(feedFetchGenerationAtStart = capturedGeneration)
            } catch (e: Exception) {
                Timber.d("fetchRecentProducts -> error: ${e.message}")
            } finally {
                endFeedFetchJobIfCurrent(capturedGeneration) {
                    isFetchingRecentProducts = false
                }
            }
        }
    }

    /**
     * Fetches the recent products feed if not already loaded.
     * Suspends until the result has been applied.
     */
    internal suspend fun fetchRecentProductsAsync() {
        // Loads only when no products are present; it neither checks nor sets
        // isFetchingRecentProducts.
        if (recentProductsData.value?.products.isNullOrEmpty().not()) return
        val capturedGeneration = feedFetchGeneration.get()
        try {
            val currentCreatorId = creatorId.value ?: return
            val responseData = postsApi.fetchRecentProducts(
                profileID = currentCreatorId,
                next = null,
                limit = 20,
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
            )
            val model = GsonRs.gsonRs.fromJson(responseData, PostsResponse::class.java)
            val response = model?.filterBlocked()
            if (isStaleFeedFetchGeneration(capturedGeneration)) return
            recentProductsData.value = response
            syncWishStatesForRecentProducts(feedFetchGenerationAtStart = capturedGeneration)
        } catch (e: Exception) {
            Timber.d("fetchRecentProductsAsync -> error: ${e.message}")
        }
    }


    /**
     * Fetches consumer profiles related to the current creator and updates the corresponding lists.
     *
     * Does nothing when the creator id is missing or blank. It fetches a follower sample for the
     * creator, then retrieves the consumer profiles of the sampled users. The profiles are
     * appended to [consumerProfiles], and those with an avatar also to [consumerProfilesWithAvatar].
     * Results are dropped if a newer feed fetch generation started meanwhile.
     */
    fun fetchConsumerProfiles() {
        //Todo check if should fetch every time or if i should check if it has fetched before
        val capturedGeneration = feedFetchGeneration.get()
        vmScope.launch {
            try {
                // Trimmed first, so an id made only of spaces counts as missing.
                val brandId = creatorId.value?.trim()?.takeIf { it.isNotEmpty() } ?: return@launch
                val response = api.follow.fetchCreatorShopFollowerSample(brandId)
                // Only nodes of type "user" with a non-null id are kept. A null node list, a null
                // Brands response or null profiles each end the job without changes.
                val consumerProfiles =
                    response.data?.nodes?.mapNotNull { node ->
                        node?.id?.takeIf { node.type == "user" }
                    }?.let { ids ->
                        Brands.fetchConsumerProfiles(
                            UserIdsRequest(ids),
                            false
                        )?.data?.consumerProfiles
                    } ?: return@launch
                // Checked once, after both requests.
                if (isStaleFeedFetchGeneration(capturedGeneration)) return@launch
                // Appended, not replaced, so each call adds its sample after whatever the list
                // already holds.
                this@CreatorShopHydrationVM.consumerProfiles.addAll(consumerProfiles)
                // Keeps profiles whose avatarUrl is non-blank; the snapshot list built here is
                // copied into consumerProfilesWithAvatar by addAll.
                val consumerProfilesWithAvatars = consumerProfiles.mapNotNull { profile ->
                    profile.takeIf { it.avatarUrl.nullIfBlank() != null }
                }.toMutableStateList()
                consumerProfilesWithAvatar.addAll(consumerProfilesWithAvatars)
            } catch (e: Exception) {
                Timber.d("fetchConsumerProfiles -> error: ${e.message}")
            }
        }
    }

    /**
     * Re-hydrate saved-wish state on recently fetched products.
     *
     * Fire-and-forget like [fetchConsumerProfiles]: failures log and leave the list in its
     * fetch-time state. A newer pull-to-refresh cycle invalidates this job via
     * [feedFetchGeneration]; we re-check before reading [recentProductsData] so we never
     * publish a stale overlay into replaced response state.
     */
    private fun syncWishStatesForRecentProducts(feedFetchGenerationAtStart: Long) {
        // Products are taken from the current response before launch. Nulls are dropped, and
        // nothing is launched for an empty list.
        val products = recentProductsData.value?.products?.filterNotNull() ?: return
        if (products.isEmpty()) return
        vmScope.launch {
            try {
                wishListFetcher.hydrateSavedWishStateForProducts(products)
                if (isStaleFeedFetchGeneration(feedFetchGenerationAtStart)) return@launch
                // Re-read after hydration, because a newer page may have replaced the response
                // meanwhile; the copy below is built from the current one.
                val currentAfterHydrate = recentProductsData.value ?: return@launch
                val productsAfterHydrate = currentAfterHydrate.products ?: return@launch
                // Publish a new response with a copied products list so observers pick up
                // the hydrated wish state.
                recentProductsData.value =
                    PostsResponse().apply {
                        // Only products gets a new list; the other fields reuse the current
                        // response's list objects.
                        this.products = ArrayList(productsAfterHydrate)
                        posts = currentAfterHydrate.posts
                        profiles = currentAfterHydrate.profiles
                        mediaObjects = currentAfterHydrate.mediaObjects
                        productDetails = currentAfterHydrate.productDetails
                        productReferences = currentAfterHydrate.productReferences
                        coverPhotos = currentAfterHydrate.coverPhotos
                        meta = currentAfterHydrate.meta
                    }
            } catch (e: Exception) {
                Timber.w(e, "syncWishStatesForRecentProducts failed")
            }
        }
    }

    /**
     * Pull-to-refresh only — resets feed rows, metrics, consumer profiles, and dedupe/flight
     * guards. Videos and products tab state is reset only when requested.
     */
    internal fun resetFeedStateForPullToRefresh(includeProductsTab: Boolean, includeVideosTab: Boolean = false) {
        // Bumped first, so every running feed job fails its staleness checks, drops its page and
        // leaves the is-fetching flags alone; that is why the flags are cleared here.
        bumpFeedFetchGeneration()
        // Dedupe / paging guards
        lastFetchedTrendingCursor = null
        // Null cursors let the first pages be requested again without being treated as
        // SAME_CURSOR.
        lastFetchedRecentCursor = null
        lastFetchedRecentVideosCursor = null
        // Clearing the counters lifts the three-failure cap for both recent feeds.
        consecutiveRecentFetchFailures = 0
        consecutiveRecentVideosFetchFailures = 0
        isFetchingTrendingPosts = false
        isFetchingRecentPosts = false
        isFetchingRecentVideos = false
        // isFetchingRecentProducts is cleared even when includeProductsTab is false, while the
        // products data itself stays.
        isFetchingRecentProducts = false

        // Response State (PostsResponse?)
        trendingPosts.value = null
        recentPosts.value = null

        // Feed rows
        trendingPostsList.clear()
        recentPostsList.clear()
        // postList[0] holds the recent posts' PostV3 entries, so it is cleared with the recent
        // feed; postList[1] is cleared only with the videos tab.
        postList[0].value.postsV3Posts.clear()

        // Metrics
        trendingPostsStats?.clear()
        recentPostsStats?.clear()

        // Suggested creators
        consumerProfiles.clear()
        consumerProfilesWithAvatar.clear()
        // The bump above also drops an in-flight videos, products, product set or gift guide fetch
        // when its tab is not included, so those lists keep their previous contents.
        if (includeVideosTab){
            hasLoadedVideosTabData = false
            recentVideos.value = null
            recentVideosList.clear()
            postList[1].value.postsV3Posts.clear()
        }
        if(includeProductsTab) {
            hasLoadedProductsTabData = false
            isFetchingRecentProducts = false
            recentProductsData.value = null
            productSets.clear()
            giftGuides.clear()
        }
    }
}
