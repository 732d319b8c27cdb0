/*
 * Runs a race for posts after an empty first fetch: several staggered probes and a timer share one
 * CompletableDeferred, and the first non-generic probe result or the timer's exception settles it.
 * Once the race settles, the remaining children are cancelled. The result is then checked against
 * retrySignature. A current winner resets the cascade state, finishes the fetch on Main, and
 * registers, inflates, hydrates and processes its posts into uiItems. A stale result, timeout or
 * other failure ends the fetch as stale or without content.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.activities.UserActivitiesVM
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.compose.posts.FetchPosts.CascadeDeadlineExhausted
import com.cyrorio.liketoknowit.compose.posts.FetchPosts.FetchSignature
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Cascade path for an empty first fetch: staggered probes race a grace-window
 * deadline, and the first result that lands in [winner] is shown.
 */
internal suspend fun FetchPosts.retryEmptyFirstFetch(
    probeCount: Int,
    winner: CompletableDeferred<UserActivitiesVM>,
    staggerMs: Long,
    deadlineMs: Long,
    remainingMs: Long,
    retrySignature: FetchSignature,
    isFetching: MutableState<Boolean>,
    isVisible: MutableState<Boolean>,
    uiItems: SnapshotStateList<ActivityVM>
) = coroutineScope {
    // probeCount probes, staggerMs apart
    for (i in 0 until probeCount) {
        launch {
            val attemptSegment = this@retryEmptyFirstFetch.fetchSegment
            val attemptSignature = FetchSignature(attemptSegment, SystemConfigsRepository.value.version)
            val signal = PhxBanditSignal()
            signal.moveControl("dwellTime", DEFAULT_DWELL_SECONDS)
            signal.moveControl("segment", attemptSegment)
            // Probe i waits staggerMs*(i+1). For example, with staggerMs 300 and probeCount 3, the
            // probes start at 300, 600 and 900 ms.
            delay(staggerMs * (i + 1))
            // Checked after the delay so that a probe whose segment or config changed while it
            // waited, or that starts after finalization, never hits the API.
            if (finalizeCompleted || this@retryEmptyFirstFetch.currentFetchSignature() != attemptSignature) return@launch
            // Probe failures are swallowed so one failing probe cannot fail the whole
            // coroutineScope and cancel its siblings.
            try {
                val nextCursor = this@retryEmptyFirstFetch.chainNextCursorIfBandit(
                    retrySignature, attemptSignature, signal
                )
                val attemptDeferred = this@retryEmptyFirstFetch.api.bestForUser(
                    signal,
                    this@retryEmptyFirstFetch.engagementAwareWithRefresh(signal, refresh = true, cursor = nextCursor),
                    deadlineElapsedRealtimeMs = deadlineMs
                )
                val attempt = attemptDeferred.invoke()
                // Generic results never count as a win. Only the first complete call takes effect,
                // so later probes cannot replace the winner.
                if (!attempt.isGeneric) winner.complete(attempt)
            } catch (e: CancellationException) {
            } catch (e: Exception) {
            }
        }
    }
    // Fails the cascade once the grace window runs out.
    launch {
        // If a probe wins first, this timer is cancelled by cancelChildren before it fires.
        delay(remainingMs)
        winner.completeExceptionally(CascadeDeadlineExhausted())
    }
    try {
        val winnerResult = winner.await()

        // Winner in: stop the remaining probes and the deadline timer.
        coroutineContext[Job]?.cancelChildren()
        // The result is compared with the signature the cascade started under, because segment or
        // config may have changed during the race.
        if (currentFetchSignature() != retrySignature) {
            Timber.d("fetchForYou: dropping cascade winner — segment/config changed")
            finishFetchAsStale(isFetching)
            return@coroutineScope
        }
        // Reset cascade state.
        firstFetchEmptyRetryCount = 0
        emptyRetryDeadlineElapsedRealtimeMs = 0L
        newActivities = winnerResult
        isFirstFetch = false
        withContext(Dispatchers.Main) {
            finishFetchAsUi(isFetching, isVisible)
        }
        // Null posts give an empty list, and posts with a null id are skipped.
        val postIds = newActivities.posts?.mapNotNull { it.id } ?: emptyList()
        PostEngagementTracker.registerLoadedPosts(postIds)
        newActivities.inflatePosts()
        hydrateCommentCounts(postIds)
        hydrateReactionCounts(postIds)
        processPosts(uiItems)
    } catch (e: CascadeDeadlineExhausted) {
        // Stops probes still in flight once the timer has ended the race.
        coroutineContext[Job]?.cancelChildren()
        emptyRetryDeadlineElapsedRealtimeMs = 0L
        Timber.d("fetchForYou: cascade exhausted grace window with no posts")
        if (currentFetchSignature() != retrySignature) {
            finishFetchAsStale(isFetching)
        } else {
            finishBanditFetchWithoutContent(isFetching, uiItems, retrySignature)
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation of the caller still propagates instead of being treated as
        // a failed fetch.
        throw e
    } catch (e: Exception) {
        // Any other exception from the await or the post processing above ends up here.
        coroutineContext[Job]?.cancelChildren()
        emptyRetryDeadlineElapsedRealtimeMs = 0L
        if (currentFetchSignature() != retrySignature) {
            finishFetchAsStale(isFetching)
        } else {
            finishBanditFetchWithoutContent(isFetching, uiItems, retrySignature)
        }
    }
}
