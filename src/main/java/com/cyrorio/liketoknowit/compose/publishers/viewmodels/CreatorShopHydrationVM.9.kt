package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.wishcollection.api.applySavedPostIdsFromServer
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.coroutineScope
import models.socialproof.PostStat
import models.socialproof.PostStatsResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber

// Loads the creator shop's recent posts and recent videos from the network, then merges
// the results and stats into state.
class CreatorShopHydrationVM : KoinComponent {

    // ── Observable state ─────────────────────────────────────────────────────

    private val creatorId = mutableStateOf<String?>(null)
    /** Fetches started under an older generation drop their results. */
    private val feedFetchGeneration = AtomicLong(0L)

    private val recentPosts = mutableStateOf<PostsResponse?>(null)
    private val recentVideos = mutableStateOf<PostsResponse?>(null)

    // ── Shared snapshot lists (mutated, not reassigned) ──────────────────────

    private val recentPostsList = mutableStateListOf<Post>()
    private val recentVideosList = mutableStateListOf<Post>()
    private val recentPostsStats = mutableStateListOf<PostStat>()

    // ── Callbacks ────────────────────────────────────────────────────────────

    private val onLikedPostsResolved: (List<String>) -> Unit = {}
    private val onNoVideoForBrandResolved: (Boolean) -> Unit = {}

    // ── Async fetches ────────────────────────────────────────────────────────

    internal suspend fun fetchRecentPostsAsync() {
        // A second call made while a page is still loading returns at once and does not fetch the
        // same page twice.
        if (isFetchingRecentPosts) return
        isFetchingRecentPosts = true
        val generationWhenStarted = feedFetchGeneration.get()
        try {
            // With no creator set there is nothing to load. The finally block still clears the
            // busy flag.
            val creator = creatorId.value ?: return
            val postsResponse = api.search.fetchInitialPostsForCreatorShopUsingPostsEndPoint(
                creatorId = creator,
                useNetworkCache = IsFeatureFlag.useNetworkCache(),
                next = recentPosts.value?.meta?.next ?: ""
            )
            val rawResponse = GsonRs.gsonRs.fromJson(postsResponse, PostsResponse::class.java)
            val postsNew = rawResponse.filterBlocked()
            val ids = postsNew.posts?.mapNotNull { it?.id } ?: emptyList()
            // The generation is checked again after each suspending step, so results from a fetch
            // started before a reset are dropped and never reach state.
            if (isStaleFeedFetchGeneration(generationWhenStarted)) return
            var fetchedPostStats: PostStatsResponse? = null
            var fetchedLikedPostListNew: List<String> = emptyList()
            // With no ids left after blocked creators are filtered out, there is nothing to look
            // up, so stats and liked posts stay empty.
            if (ids.isNotEmpty()) {
                // coroutineScope waits for every child launched by the details loader, so both
                // captured vars hold their final values before they are read below.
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
            // Runs even when the liked list is empty, so the saves cache matches the server's
            // answer for this page.
            applySavedPostIdsFromServer(postSavesCache, fetchedLikedPostListNew)
            if (fetchedLikedPostListNew.isNotEmpty()) {
                onLikedPostsResolved(fetchedLikedPostListNew)
            }
            if (isStaleFeedFetchGeneration(generationWhenStarted)) return
            // The first page replaces the response. Later pages are appended to the existing
            // response object in place.
            if (recentPosts.value?.posts.isNullOrEmpty()) {
                recentPosts.value = postsNew
            } else {
                recentPosts.value?.let { appendInPlace(it, postsNew) }
            }
            // The snapshot list only grows. Each page's posts are added after those already shown.
            recentPostsList.addAll(postsNew.posts ?: emptyList())
        } catch (e: Exception) {
            // Any failure is logged and dropped, and state keeps its last good value.
            Timber.d("fetchRecentPostsAsync -> error: ${e.message}")
        } finally {
            // Only a fetch from the current generation clears the busy flag, so a stale fetch
            // cannot unlock a newer fetch that is still running.
            endFeedFetchJobIfCurrent(generationWhenStarted) { isFetchingRecentPosts = false }
        }
    }

    internal suspend fun fetchRecentVideosAsync() {
        if (isFetchingRecentVideos) return
        isFetchingRecentVideos = true
        val generationWhenStarted = feedFetchGeneration.get()
        try {
            val creator = creatorId.value ?: return
            val postsResponse = postsApi.fetchCreatorShopProfileVideos(
                creator,
                useNetworkCache = IsFeatureFlag.useNetworkCache()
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
            // Videos are not paged, so each fetch replaces the response instead of appending to
            // it.
            recentVideos.value = postsNew
            recentVideosList.addAll(postsNew.posts ?: emptyList())
            // Receives true when no videos are held after this fetch.
            onNoVideoForBrandResolved(recentVideosList.isEmpty())
        } catch (e: Exception) {
            Timber.d("fetchRecentVideosAsync -> error: ${e.message}")
        } finally {
            endFeedFetchJobIfCurrent(generationWhenStarted) { isFetchingRecentVideos = false }
        }
    }

}
