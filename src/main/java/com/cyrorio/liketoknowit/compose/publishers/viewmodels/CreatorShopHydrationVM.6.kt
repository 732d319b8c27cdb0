package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.wishcollection.api.applyPostStatsFromServer
import com.cyrorio.liketoknowit.wishcollection.api.applySavedPostIdsFromServer
import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong
import models.socialproof.PostStat
import models.socialproof.PostStatsResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorShopHydrationVM(
    creatorId: String? = null,
    private val onLikedPostsResolved: (List<String>) -> Unit,
) : KoinComponent {
    private val creatorId = mutableStateOf(creatorId)
    private val trendingPosts = mutableStateOf<PostsResponse?>(PostsResponse())
    /**
     * SupervisorJob keeps one failed child launch from cancelling the others in this scope.
     */
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val trendingPostsList = mutableStateListOf<Post>()
    private val trendingPostsStats = mutableStateListOf<PostStat>()
    private var isFetchingTrendingPosts = false

    @Volatile
    private var lastFetchedTrendingCursor: String? = null
    private val feedFetchGeneration = AtomicLong(0L)

    /**
     * Reason [fetchTrendingPostsAsync] skips a fetch.
     */
    internal enum class TrendingFetchShortCircuitReason { IN_FLIGHT, SAME_CURSOR }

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
        // The generation is captured before any network call; a later bump makes every check
        // against it report stale.
        val generation = feedFetchGeneration.get()
        try {
            val campaignJson =
                postsApi.fetchTrendingPosts(
                    creatorId = creatorId.value ?: return,
                    nextCursor = nextCursor,
                    limit = 10,
                )

            val trendingPostsPage =
                GsonRs.gsonRs.fromJson(campaignJson, PostsResponse::class.java)
                    .filterBlocked()
            val postIds = trendingPostsPage.posts?.mapNotNull { it?.id }.orEmpty()

            if (isStaleFeedFetchGeneration(generation)) return

            var postStatsResponse: PostStatsResponse? = null
            var likedPostIds: List<String> = emptyList()
            // Stats and liked ids are fetched only when the page has posts; both stay at their
            // empty defaults otherwise.
            if (postIds.isNotEmpty()) {
                // coroutineScope waits for both detail callbacks to finish before the results are
                // read below.
                coroutineScope {
                    fetchTrendingPostDetails(
                        onPostStatsFetched = { postStatsResponse = it },
                        onLikedPostIdsFetched = { likedPostIds = it },
                        postIds = postIds,
                    )
                }
            }

            // A page whose fetch began before a newer generation started is dropped here, after
            // the network calls, so it never overwrites or appends to the newer feed.
            if (isStaleFeedFetchGeneration(generation)) return

            postStatsResponse?.postStats?.let { applyPostStatsToTarget(it, trendingPostsStats) }
            applySavedPostIdsFromServer(
                supportsSavedCollections = postSavesCache,
                postIds = likedPostIds,
            )
            if (likedPostIds.isNotEmpty()) {
                onLikedPostsResolved.invoke(likedPostIds)
            }

            // The first non-empty page replaces the response; later pages append to it, so
            // meta.next comes from the newest page.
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
            // Only the fetch that still owns the current generation clears the in-flight flag, so
            // a stale fetch finishing late cannot unblock a newer one mid-flight.
            endFeedFetchJobIfCurrent(generation) {
                isFetchingTrendingPosts = false
            }
        }
    }

    private fun applyPostStatsToTarget(
        postStats: List<PostStat>,
        target: SnapshotStateList<PostStat>?,
    ) {
        target?.addAll(postStats)
        applyPostStatsFromServer(postSavesCache, postStats)
    }

    private suspend fun hydrateSavedPostIdsForCreatorShop(postIds: List<String>) {
        // An empty id list skips the network call and the callback entirely.
        if (postIds.isEmpty()) return
        val likedPostIds =
            fetchSavedPostIdsFromLists(postIds)
        applySavedPostIdsFromServer(
            supportsSavedCollections = postSavesCache,
            postIds = likedPostIds,
        )
        if (likedPostIds.isNotEmpty()) {
            onLikedPostsResolved.invoke(likedPostIds)
        }
    }

    // Launch a wish list fetch for the loaded trending products
    private fun syncWishStatesForTrendingProducts() {
        // Null entries are dropped, and an empty product list launches nothing.
        val products = trendingPosts.value?.products ?: return
        val productList = products.filterNotNull()
        if (productList.isEmpty()) return
        // Wish state hydrates in its own job, so a failure there cannot fail or delay the feed
        // fetch.
        vmScope.launch {
            try {
                wishListFetcher.hydrateSavedWishStateForProducts(productList)
            } catch (e: Exception) {
                Timber.w(e, "syncWishStatesForTrendingProducts failed")
            }
        }
    }
}
