package com.cyrorio.liketoknowit.compose.posts

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FetchPosts: KoinComponent {
    private var firstFetchEmptyRetryCount: Int = 0
    private var emptyRetryDeadlineElapsedRealtimeMs: Long = 0L
    var isRetryingEmptyFetch: MutableState<Boolean> = mutableStateOf(false)
        private set
    private var ltkHeroImageStates: SnapshotStateList<PostState> = mutableStateListOf()

    private suspend fun finishBanditFetchWithoutContent(
        isFetching: MutableState<Boolean>,
        uiItems: SnapshotStateList<ActivityVM>,
        retrySignature: FetchSignature,
    ) {
        // A changed segment or config makes this result stale; the counters are left alone and
        // only the fetching flag is cleared.
        if (currentFetchSignature() != retrySignature) {
            finishFetchAsStale(isFetching)
            return
        }
        firstFetchEmptyRetryCount = 0
        emptyRetryDeadlineElapsedRealtimeMs = 0L
        withContext(Dispatchers.Main) {
            isFetching.value = false
            isLoading.value = false
            error.value = false
            errorMessage.value = null
        }
        notifyComplete(uiItems)
    }

    private suspend fun finishFetchAsStale(isFetching: MutableState<Boolean>) {
        // NonCancellable lets the flag reset even when the calling coroutine is being cancelled,
        // so isFetching cannot stay true.
        withContext(NonCancellable + Dispatchers.Main) {
            isFetching.value = false
        }
        notifyComplete(emptyList())
    }

    /**
     * Runs a burst of overlapping bandit probes when the first page came back empty, all sharing
     * one deadline, and ends the fetch either with content, without content, or as stale.
     */
    private suspend fun maybeRetryEmptyFirstFetch(
        isEligibleForEmptyRetry: Boolean,
        retrySignature: FetchSignature,
        uiItems: SnapshotStateList<ActivityVM>,
        isFetching: MutableState<Boolean>,
        isVisible: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
    ) {
        if (!isEligibleForEmptyRetry) return
        // Content already present closes the retry window and resets the counters, so a later
        // empty page opens a new window.
        if (ltkHeroImageStates.isNotEmpty()) {
            firstFetchEmptyRetryCount = 0
            emptyRetryDeadlineElapsedRealtimeMs = 0L
            withContext(Dispatchers.Main) {
                isRetryingEmptyFetch.value = false
            }
            return
        }
        val nowMs = SystemClock.elapsedRealtime()
        // Zero means no window is open; the first call opens a 15 s window, and later calls reuse
        // the same deadline instead of extending it.
        if (emptyRetryDeadlineElapsedRealtimeMs == 0L) {
            emptyRetryDeadlineElapsedRealtimeMs = nowMs + 15000L
        }
        val deadlineMs = emptyRetryDeadlineElapsedRealtimeMs
        val remainingWindowMs = deadlineMs - nowMs
        if (remainingWindowMs <= 0) {
            emptyRetryDeadlineElapsedRealtimeMs = 0L
            finishBanditFetchWithoutContent(isFetching, uiItems, retrySignature)
            return
        }
        if (currentFetchSignature() != retrySignature) {
            Timber.d("fetchForYou: abandoning empty-fetch cascade — segment/config already changed")
            finishFetchAsStale(isFetching)
            return
        }
        withContext(Dispatchers.Main) {
            isFetching.value = true
        }
        // One probe per started second left in the window, staggered 1s apart
        val probes = ((remainingWindowMs / 1000L).toInt() + 1)
            .coerceIn(1, 16)
        firstFetchEmptyRetryCount = probes
        Timber.d(
            "fetchForYou: empty first page — cascading %d overlapping bandit probes (stagger %dms, deadline in %dms)",
            probes,
            1000L,
            remainingWindowMs
        )
        val firstHit = CompletableDeferred<Unit>()
        supervisorScope {
            for (i in 1..probes) {
                launch {
                    if (i > 1) {
                        delay((i - 1).toLong() * 1000L)
                    }
                    if (!coroutineContext.isActive) return@launch
                    // Later probes stand down once any probe has filled the hero list, so no extra
                    // reloads start after a hit.
                    if (firstHit.isCompleted) return@launch
                    if (currentFetchSignature() != retrySignature) return@launch
                    val msUntilDeadline = deadlineMs - SystemClock.elapsedRealtime()
                    if (msUntilDeadline <= 0) return@launch
                    try {
                        Timber.d("fetchForYou: cascade probe $i/$probes (hero=${ltkHeroImageStates.size})")
                        // Each probe's timeout is cut to what is left of the shared deadline, so a
                        // late probe cannot outlive the window.
                        val didReload = tryReloadFeedAfterEmpty(showUiLoading = isVisible.value, timeoutMs = msUntilDeadline)
                        if (didReload && ltkHeroImageStates.isNotEmpty()) {
                            firstHit.complete(Unit)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (t: Throwable) {
                        Timber.w(t, "fetchForYou: cascade probe $i/$probes failed")
                    }
                }
            }
            // Bounded by the full window from the first probe; a null result means no probe
            // produced hero images before the window closed.
            val winner = withTimeoutOrNull(remainingWindowMs) { firstHit.await() }
            // Stops probes that are still waiting or running once a winner is found or the window
            // ends.
            coroutineContext.cancelChildren()
            // Hero images may have arrived even without a completed await, so the list itself
            // decides success.
            if (ltkHeroImageStates.isNotEmpty()) {
                firstFetchEmptyRetryCount = 0
                emptyRetryDeadlineElapsedRealtimeMs = 0L
                withContext(Dispatchers.Main) {
                    isFetching.value = false
                    isLoading.value = false
                    isRetryingEmptyFetch.value = false
                }
                notifyComplete(uiItems)
                return@supervisorScope
            }
            val timedOut = winner == null
            withContext(Dispatchers.Main) {
                isFetching.value = false
                isLoading.value = false
                isRetryingEmptyFetch.value = false
            }
            // A completed await with an empty hero list means the list was cleared after the hit,
            // so the signature is checked again before finishing.
            if (!timedOut && ltkHeroImageStates.isEmpty()) {
                if (currentFetchSignature() != retrySignature) {
                    finishFetchAsStale(isFetching)
                    return@supervisorScope
                }
            }
            finishBanditFetchWithoutContent(isFetching, uiItems, retrySignature)
        }
    }
}
