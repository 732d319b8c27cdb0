package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.activities.BanditRecommendationsRequest
import api.activities.UserActivitiesVM
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.networking.LowDataPagination
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import timber.log.Timber
import java.util.concurrent.CancellationException

class FetchPosts : KoinComponent {

    private var banditReachedEnd = false
    private var emptyRetryDeadlineElapsedRealtimeMs: Long = 0L
    private var firstFetchEmptyRetryCount: Int = 0

    /**
     * Fetches the "For You" feed from bandit recommendations. Empty pages and failures fall back
     * to activities or to an empty-first-fetch retry, depending on interest-led discovery.
     */
    suspend fun fetchForYou(
        uiItems: SnapshotStateList<ActivityVM>,
        isFetching: MutableState<Boolean>,
        isVisible: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
    ) {
        withContext(Dispatchers.IO) {
            Timber.d("fetchForYou: bandit recommendations")
            initUserActivities(uiItems, notifyDelegate)
            // Captured before this page is appended, so it tells an empty first page apart from an
            // empty page after earlier content.
            val hadPriorPosts = uiItems.isNotEmpty()
            // Once the first fetch comes back empty, firstFetchEmptyRetryCount is above zero, so
            // later retries stay in recovery mode even though isFirstFetch is already false.
            val retryEmptyFirstFetchAllowed = isFirstFetch || firstFetchEmptyRetryCount > 0
            val requestSignature = currentFetchSignature()
            // Stays 0 when the request fails before the queued engagements are drained.
            var piggybackToken = 0L
            try {
                // Ten posts per page, halved when LowDataPagination judges the connection slow.
                val pageSize = LowDataPagination.halveIfSlow(10)
                val interestId = this@FetchPosts.interestId
                val drainResult = PostEngagementTracker.popQueuedEngagementsWithToken()
                piggybackToken = drainResult.token
                val piggybackEngagements = drainResult.engagements
                val banditRequest = when {
                    interestId != null && useSingleInterestEntryPoint -> {
                        BanditRecommendationsRequest.forSingleInterestPosts(
                            interestId,
                            PostEngagementTracker.seenPosts(),
                            piggybackEngagements,
                            PostEngagementTracker.getPreviousTab(),
                            pageSize,
                        )
                    }
                    interestId != null -> {
                        BanditRecommendationsRequest.forInterestFeed(
                            interestId,
                            PostEngagementTracker.seenPosts(),
                            piggybackEngagements,
                            PostEngagementTracker.getPreviousTab(),
                            pageSize,
                        )
                    }
                    else -> {
                        BanditRecommendationsRequest.forHomeFeed(
                            PostEngagementTracker.seenPosts(),
                            piggybackEngagements,
                            PostEngagementTracker.getPreviousTab(),
                            pageSize,
                        )
                    }
                }
                // The seen count is taken after the request is built and before it is sent.
                val banditAttemptSeenCount = PostEngagementTracker.seenPosts().size
                val json = api.activities.fetchBanditRecommendations(banditRequest)
                // The flush is recorded before the staleness check, because the server has already
                // received these engagements even if the page is dropped.
                PostEngagementTracker.recordPiggybackFlushCompleted(piggybackToken, piggybackEngagements.size)
                // The segment or config changed while the request was in flight, so these posts
                // belong to a different feed and must not be appended.
                if (currentFetchSignature() != requestSignature) {
                    Timber.d("fetchForYou: dropping stale bandit response — segment/config changed while in flight")
                    finishFetchAsStale(isFetching)
                    return@withContext
                }
                newActivities = filterBlocked(UserActivitiesVM.fromJsonString(json))
                isFirstFetch = false
                withContext(Dispatchers.Main) {
                    isFetching.value = false
                    isVisible.value = true
                }
                val banditPostIds: List<String> = newActivities.posts?.mapNotNull { it.id }
                    ?: emptyList()
                PostEngagementTracker.registerLoadedPosts(banditPostIds)
                val hasAppendedContent = !newActivities.posts.isNullOrEmpty()
                if (!hasAppendedContent) {
                    val interestLedMode = IsFeatureFlag.interestLedDiscoveryEnabled()
                    // An empty page appended to visible items ends the bandit stream, unless
                    // the first-fetch recovery is still running.
                    val shouldMarkEnd = hadPriorPosts && !retryEmptyFirstFetchAllowed
                    if (shouldMarkEnd) {
                        banditReachedEnd = true
                        Timber.d(
                            if (interestLedMode) {
                                "fetchForYou: empty appended bandit page; skipping activities fallback (interest-led discovery); banditReachedEnd=true"
                            } else {
                                "fetchForYou: empty appended bandit page, falling back to activities"
                            },
                        )
                    } else if (hadPriorPosts) {
                        Timber.d("fetchForYou: empty bandit page with non-empty uiItems during first-fetch recovery — not marking banditReachedEnd")
                    }
                    // Without interest-led discovery, an empty bandit page always falls back to
                    // user activities, whether or not the end was marked.
                    if (!interestLedMode) {
                        if (retryEmptyFirstFetchAllowed) {
                            withContext(Dispatchers.Main) {
                                prepareActivitiesFallback()
                            }
                        }
                        fetchUserActivities(
                            uiItems,
                            isFetching = isFetching,
                            isVisible = isVisible,
                            notifyDelegate = notifyDelegate,
                        ) { currentFetchSignature() != requestSignature }
                        // The fallback may take long enough for the feed to change. A stale
                        // request must not schedule a retry.
                        if (currentFetchSignature() != requestSignature) return@withContext
                        maybeRetryEmptyFirstFetch(retryEmptyFirstFetchAllowed, requestSignature, uiItems, isFetching, isVisible, notifyDelegate)
                        return@withContext
                    }
                    // In interest-led mode there is no activities fallback, so an empty first
                    // fetch can only recover by retrying the bandit request.
                    if (retryEmptyFirstFetchAllowed) {
                        withContext(Dispatchers.Main) {
                            prepareEmptyFirstFetchRetry()
                        }
                        maybeRetryEmptyFirstFetch(retryEmptyFirstFetchAllowed, requestSignature, uiItems, isFetching, isVisible, notifyDelegate)
                        return@withContext
                    }
                    // The signature is checked again because earlier suspensions may have let the
                    // feed change.
                    if (shouldMarkEnd) {
                        if (currentFetchSignature() == requestSignature) {
                            withContext(Dispatchers.Main) { finishBanditEnd(isFetching) }
                            notifyComplete(uiItems)
                        } else {
                            finishFetchAsStale(isFetching)
                        }
                        return@withContext
                    }
                    finishBanditFetchWithoutContent(isFetching, uiItems, requestSignature)
                    return@withContext
                }
                // Content arrived, so the retry counter, the retry deadline and the end marker are
                // reset to allow later empty pages to be handled fresh.
                firstFetchEmptyRetryCount = 0
                emptyRetryDeadlineElapsedRealtimeMs = 0L
                banditReachedEnd = false
                // Signalled on Main before inflation and hydration, which suspend further on this
                // thread.
                withContext(Dispatchers.Main) { appendedPostsReady() }
                newActivities.inflatePosts()
                hydrateCommentCounts(banditPostIds)
                hydrateReactionCounts(banditPostIds)
                processPosts(uiItems)
            } catch (ex: CancellationException) {
                // NonCancellable so the rollback survives our own cancellation.
                withContext(NonCancellable) {
                    // A newer fetch with a different signature owns isFetching, so only the
                    // request that set it may reset it.
                    if (currentFetchSignature() == requestSignature) {
                        isFetching.value = false
                    }
                }
                throw ex
            } catch (e: Exception) {
                // The drained engagements never reached the server; requeueing by token keeps them
                // for the next request. With a token of 0 nothing was drained.
                PostEngagementTracker.requeuePiggybackBatch(piggybackToken)
                if (currentFetchSignature() != requestSignature) {
                    finishFetchAsStale(isFetching)
                    return@withContext
                }
                val interestLedMode = IsFeatureFlag.interestLedDiscoveryEnabled()
                // A failed first fetch in interest-led mode is treated like an empty one and
                // retried.
                if (interestLedMode && retryEmptyFirstFetchAllowed) {
                    withContext(Dispatchers.Main) {
                        prepareEmptyFirstFetchRetry()
                    }
                    maybeRetryEmptyFirstFetch(retryEmptyFirstFetchAllowed, requestSignature, uiItems, isFetching, isVisible, notifyDelegate)
                    return@withContext
                }
                // Unlike the empty-page path, this fallback does not recheck the signature
                // afterwards and does not schedule a retry.
                if (!interestLedMode) {
                    withContext(Dispatchers.Main) {
                        prepareActivitiesFallback()
                    }
                    fetchUserActivities(
                        uiItems,
                        isFetching = isFetching,
                        isVisible = isVisible,
                        notifyDelegate = notifyDelegate,
                    ) { currentFetchSignature() != requestSignature }
                    return@withContext
                }
                // A failure after content was shown ends the stream in interest-led mode instead
                // of retrying.
                if (hadPriorPosts) {
                    if (currentFetchSignature() == requestSignature) {
                        withContext(Dispatchers.Main) { finishBanditEnd(isFetching) }
                        notifyComplete(uiItems)
                    } else {
                        finishFetchAsStale(isFetching)
                    }
                    return@withContext
                }
                finishBanditFetchWithoutContent(isFetching, uiItems, requestSignature)
            }
        }
    }

}
