package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.wishcollection.api.applySavedPostIdsFromServer
import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists
import common.format
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import models.socialproof.PostStatsResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber
import java.util.concurrent.atomic.AtomicLong

class CreatorShopHydrationVM : KoinComponent {

    enum class TrendingFetchShortCircuitReason { IN_FLIGHT, SAME_CURSOR }

    private val vmScope: CoroutineScope
    val trendingPosts = mutableStateOf<PostsResponse?>(null)
    val trendingPostsList = mutableStateListOf<Post?>()
    private var isFetchingTrendingPosts = false

    @Volatile
    private var lastFetchedTrendingCursor: String? = null

    private val feedFetchGeneration = AtomicLong(0L)

    init {
        vmScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    /**
     * Fetches the next page of trending posts for the creator and merges it into the state
     * already loaded, unless the same cursor was already fetched or a fetch is in flight.
     */
    fun fetchTrendingPosts() {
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
        // Set before launching so a second call made before the coroutine starts is
        // short-circuited as IN_FLIGHT.
        isFetchingTrendingPosts = true
        // The generation is captured before launching; if feedFetchGeneration moves on while the
        // request runs, the results are dropped instead of merged into a newer feed.
        val generation = feedFetchGeneration.get()
        vmScope.launch {
            try {
                creatorId.value?.let { id ->
                    val response = postsApi.fetchTrendingPosts(id, cursorToFetch, 10)
                    val newPosts = filterBlocked(
                        GsonRs.gsonRs.fromJson(response, PostsResponse::class.java),
                    )
                    val postIds = newPosts.posts?.mapNotNull { it?.id } ?: emptyList()
                    // Checked before the stats and saved-ids calls so a stale fetch does not make
                    // further network requests.
                    if (isStaleFeedFetchGeneration(generation)) return@launch
                    val postStatsResponse = api.postStats.getPostStatsForPosts(postIds)
                    // Stats are optional: a body that fails to decode leaves the posts shown
                    // without stats rather than failing the page.
                    val postStats = try {
                        format.decodeFromString(PostStatsResponse.serializer(), postStatsResponse)
                    } catch (_: SerializationException) {
                        null
                    }
                    // A failure to load saved ids falls back to an empty list, so the page still
                    // merges and no liked-post callback fires.
                    val savedIdsServer = try {
                        fetchSavedPostIdsFromLists(postIds)
                    } catch (e: Exception) {
                        Timber.e(e, "fetchTrendingPosts -> error fetching saved posts")
                        emptyList()
                    }
                    // Checked again after the slower calls, since the feed may have been reset
                    // while they were suspended.
                    if (isStaleFeedFetchGeneration(generation)) return@launch
                    postStats?.postStats?.let { applyPostStatsToTarget(it, trendingPostsStats) }
                    applySavedPostIdsFromServer(postSavesCache, savedIdsServer)
                    if (savedIdsServer.isNotEmpty()) onLikedPostsResolved(savedIdsServer)
                    // isNullOrEmpty() returns a non-null Boolean here, so "!= false" is true only
                    // when the current page list is null or empty; that replaces the whole
                    // response, otherwise the new page is appended in place.
                    if (trendingPosts.value?.posts?.isNullOrEmpty() != false) {
                        trendingPosts.value = newPosts
                    } else {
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
                        // commentLimits and meta are replaced rather than appended; meta carries
                        // the next cursor for the following call.
                        trendingPosts.value?.commentLimits = newPosts.commentLimits
                        trendingPosts.value?.topComments?.addAll(newPosts.topComments ?: listOf())
                        trendingPosts.value?.meta = newPosts.meta
                    }
                    trendingPostsList.addAll(newPosts.posts ?: emptyList())
                    syncWishStatesForTrendingProducts()
                    // Recorded only after a successful merge, so a failed or stale fetch can retry
                    // the same cursor.
                    setLastFetchedTrendingCursor(cursorToFetch)
                }
            } catch (e: Exception) {
                Timber.d("fetchTrendingPosts -> error: ${e.message}")
            } finally {
                // Only the job for the current generation clears the in-flight flag, so a stale
                // job cannot unlock a newer fetch.
                endFeedFetchJobIfCurrent(generation) { setFetchingTrendingPosts(false) }
            }
        }
    }

    private companion object
}
