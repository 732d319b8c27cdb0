package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import api.brands.Brands
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts
import common.extensions.KotlinExtensions.nullIfBlank
import models.GiftGuide
import models.brands.request.UserIdsRequest
import models.brands.response.profiles.ConsumerProfile
import models.socialproof.PostStat
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorShopHydrationVM : KoinComponent {
    private companion object

    /** Reasons for a guarded trending fetch call that did not load the trending feed. */
    internal enum class TrendingFetchShortCircuitReason {
        /** Another trending request is already in flight ([CreatorShopHydrationVM.isFetchingTrendingPosts]). */
        IN_FLIGHT,

        /** The requested cursor was already loaded (saw-cursor dedupe). */
        SAME_CURSOR,
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling sibling jobs; work resumes on the main
     * thread where the Compose state is written.
     */
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /** Monotonic id for the current pull-to-refresh cycle; increments before each refresh reset. */
    private val feedFetchGeneration = AtomicLong(0L)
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


    val trendingPosts: MutableState<PostsResponse?> = mutableStateOf(null)
    val recentPosts: MutableState<PostsResponse?> = mutableStateOf(null)
    val productSets: SnapshotStateList<GiftGuide> = mutableStateListOf()
    private val giftGuides: SnapshotStateList<GiftGuide> = mutableStateListOf()
    val recentProductsData: MutableState<PostsResponse?> = mutableStateOf(null)
    val recentVideos: MutableState<PostsResponse?> = mutableStateOf(null)
    val trendingPostsList: SnapshotStateList<Post> = mutableStateListOf()
    val recentPostsList: SnapshotStateList<Post> = mutableStateListOf()
    val recentVideosList: SnapshotStateList<Post> = mutableStateListOf()
    val consumerProfiles: SnapshotStateList<ConsumerProfile> = mutableStateListOf()
    val consumerProfilesWithAvatar: SnapshotStateList<ConsumerProfile> = mutableStateListOf()
    val trendingPostsStats: SnapshotStateList<PostStat>? = mutableStateListOf()
    val recentPostsStats: SnapshotStateList<PostStat>? = mutableStateListOf()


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
                // A blank or whitespace-only creator id ends the job without a request; trimming
                // keeps "  " from reaching the follower-sample call.
                val brandId = creatorId.value?.trim()?.takeIf { it.isNotEmpty() } ?: return@launch
                val response = api.follow.fetchCreatorShopFollowerSample(brandId)
                // Only nodes typed "user" with a non-null id are kept; an empty id list still goes
                // to the profile request, and a null response anywhere in the chain ends the job
                // silently.
                val consumerProfiles =
                    response.data?.nodes?.mapNotNull { node ->
                        node?.id?.takeIf { node.type == "user" }
                    }?.let { ids ->
                        Brands.fetchConsumerProfiles(
                            UserIdsRequest(ids),
                            false
                        )?.data?.consumerProfiles
                    } ?: return@launch
                // The generation is read after both network calls, so a pull-to-refresh that
                // cleared the lists during either call makes this job drop its results instead of
                // appending to the reset lists.
                if (isStaleFeedFetchGeneration(capturedGeneration)) return@launch
                // Appends rather than replaces, so calling this twice within one generation yields
                // duplicate profiles; only a pull-to-refresh reset clears them.
                this@CreatorShopHydrationVM.consumerProfiles.addAll(consumerProfiles)
                // An avatar URL that is null or blank excludes the profile from the avatar list,
                // which therefore stays a subset of the profiles appended above.
                val consumerProfilesWithAvatars = consumerProfiles.mapNotNull { profile ->
                    profile.takeIf { it.avatarUrl.nullIfBlank() != null }
                }.toMutableStateList()
                consumerProfilesWithAvatar.addAll(consumerProfilesWithAvatars)
            } catch (e: Exception) {
                // Any exception, including one from the network calls, is only logged; both lists
                // keep whatever they held before.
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
        // Snapshot taken on the caller's thread before launching; a missing response or empty
        // product list skips the hydration job entirely.
        val products = recentProductsData.value?.products?.filterNotNull() ?: return
        if (products.isEmpty()) return
        vmScope.launch {
            try {
                wishListFetcher.hydrateSavedWishStateForProducts(products)
                // Checked after the suspend call returns, because a refresh may have bumped the
                // generation and nulled the response while hydration ran.
                if (isStaleFeedFetchGeneration(feedFetchGenerationAtStart)) return@launch
                // Re-read here instead of reusing the pre-launch snapshot, so the published copy
                // carries whatever posts, profiles and meta are current after hydration.
                val currentAfterHydrate = recentProductsData.value ?: return@launch
                val productsAfterHydrate = currentAfterHydrate.products ?: return@launch
                // Publish a new response with a copied products list so observers pick up
                // the hydrated wish state.
                recentProductsData.value =
                    PostsResponse().apply {
                        // A fresh list instance makes the new response unequal by reference, so
                        // state observers recompose even though the product objects themselves are
                        // the same.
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
        // Bumped first so every job launched before this call sees a stale generation and discards
        // its results rather than repopulating the lists cleared below.
        bumpFeedFetchGeneration()
        // Dedupe / paging guards
        lastFetchedTrendingCursor = null
        lastFetchedRecentCursor = null
        lastFetchedRecentVideosCursor = null
        consecutiveRecentFetchFailures = 0
        consecutiveRecentVideosFetchFailures = 0
        // Flight flags are cleared so the first post-refresh fetch is not blocked by a request
        // from the old generation that is still running.
        isFetchingTrendingPosts = false
        fetchingRecentPosts = false
        fetchingRecentVideos = false

        // Response State (PostsResponse?)
        trendingPosts.value = null
        recentPosts.value = null

        // Feed rows
        trendingPostsList.clear()
        recentPostsList.clear()

        // Metrics
        trendingPostsStats?.clear()
        recentPostsStats?.clear()

        // Suggested creators
        consumerProfiles.clear()
        consumerProfilesWithAvatar.clear()
        // Videos tab state survives the refresh unless requested, so its already-loaded flag and
        // rows stay valid.
        if (includeVideosTab){
            hasLoadedVideosTabData = false
            recentVideos.value = null
            recentVideosList.clear()
        }
        // Products tab reset also clears the loaded flag so the tab refetches on next display
        // instead of showing empty lists.
        if(includeProductsTab) {
            hasLoadedProductsTabData = false
            fetchingRecentProducts = false
            recentProductsData.value = null
            productSets.clear()
            giftGuides.clear()
        }
    }

}
