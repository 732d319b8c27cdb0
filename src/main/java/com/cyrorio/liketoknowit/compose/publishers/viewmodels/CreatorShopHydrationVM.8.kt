package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.wishcollection.api.applySavedPostIdsFromServer
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import models.socialproof.PostStatsResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorShopHydrationVM(
    private val vmScope: CoroutineScope,
) : KoinComponent {

    enum class TrendingFetchShortCircuitReason {
        IN_FLIGHT,
        SAME_CURSOR,
    }

    private var consecutiveRecentVideosFetchFailures = 0

    @Volatile
    private var lastFetchedRecentVideosCursor: String? = null

    val recentVideos = mutableStateOf<PostsResponse?>(PostsResponse(posts = arrayListOf(), meta = Meta()))
    val recentVideosList = mutableStateListOf<Post>()

    /** Monotonic token for stale fetch guards, e.g. in [fetchRecentVideos]. */
    private val feedFetchGeneration = AtomicLong(0L)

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
        // Guards the in-flight case even if the short-circuit check does not report it.
        if (isFetchingRecentVideos) return
        isFetchingRecentVideos = true
        // Captured before launching so every later step can tell whether a reset happened
        // meanwhile.
        val gen = feedFetchGeneration.get()
        vmScope.launch {
            var fetchFailed = false
            try {
                // With no creator the job ends without a request and without counting a failure.
                val brandName = creatorId.value ?: return@launch
                val pageCursor = recentVideos.value?.meta?.next
                val fetched = postsApi.fetchCreatorShopProfileVideos(
                    brandName,
                    next = pageCursor,
                    useNetworkCache = IsFeatureFlag.useNetworkCache(),
                ).let {
                    filterBlocked(
                        GsonRs.gsonRs.fromJson(it, PostsResponse::class.java),
                    )
                }
                val postIds = fetched.posts?.mapNotNull { it?.id } ?: emptyList()
                // A newer feed generation means the feed was reset after this fetch began;
                // dropping the result keeps an old creator's page out of the new list.
                if (isStaleFeedFetchGeneration(gen)) return@launch
                var page: PostStatsResponse? = null
                var liked: List<String> = emptyList()
                if (postIds.isNotEmpty()) {
                    // The stats and likes loads both finish inside this scope before the
                    // generation is checked again, so nothing stale is applied once a reset has
                    // bumped the generation.
                    coroutineScope {
                        loadPostStatsAndLikes(
                            assignPostStatsPage = { page = it },
                            assignLikedPostIds = { liked = it },
                            postIds = postIds,
                        )
                    }
                }
                if (isStaleFeedFetchGeneration(gen)) return@launch
                page?.postStats?.let { applyPostStatsToTarget(it, recentPostsStats) }
                applySavedPostIdsFromServer(postSavesCache, liked)
                if (liked.isNotEmpty()) {
                    onLikedPostsResolved(liked)
                }
                // Checked again after applying stats and likes, because those suspend and the
                // generation can change while they run.
                if (isStaleFeedFetchGeneration(gen)) return@launch

                // An empty or missing current page is replaced outright; otherwise the new page is
                // appended so earlier pages stay.
                if (recentVideos.value?.posts?.isNotEmpty() == true) {
                    recentVideos.value?.appendInPlace(rhs = fetched)
                } else {
                    recentVideos.value = fetched
                }

                recentVideosList.addAll(fetched.posts ?: emptyList())
                onNoVideoForBrandResolved(recentVideosList.isEmpty())
                // The cursor recorded is the one this page was requested with, so a later call
                // with the same cursor can be short-circuited as SAME_CURSOR.
                setLastFetchedRecentVideosCursor(pageCursor)
                // Reset the failure cap after a successful page.
                consecutiveRecentVideosFetchFailures = 0
            } catch (e: Exception) {
                fetchFailed = true
                Timber.d("fetchRecentVideos -> error: ${e.message}")
            } finally {
                // Only the job of the current generation clears the in-flight flag, so a stale job
                // finishing late cannot unblock a newer fetch.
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
}
