/*
 * Waits index × staggerMs, then probes a bandit page and completes the shared winner with it if it
 * has posts; it bails out if a winner exists, the deadline has passed or the fetch signature
 * changed.
 */
package com.cyrorio.liketoknowit.compose.posts

import android.os.SystemClock

import api.activities.UserActivitiesVM

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

import timber.log.Timber

internal suspend fun probeCascadeCandidate(
    index: Int,
    staggerMs: Long,
    winner: CompletableDeferred<UserActivitiesVM>,
    deadlineMs: Long,
    fetchPosts: FetchPosts,
    retrySignature: FetchPosts.FetchSignature,
) {
    delay(index * staggerMs)
    if (winner.isCompleted) return
    if (SystemClock.elapsedRealtime() >= deadlineMs) return
    if (fetchPosts.currentFetchSignature() != retrySignature) return
    val vm = runCatching { fetchPosts.probeBanditPageForCascade() }.getOrNull() ?: return
    if (!vm.posts.isNullOrEmpty()) {
        // complete is false if another probe already won, so only the winner logs.
        if (winner.complete(vm)) {
            Timber.d("fetchForYou: cascade probe %d won with %d posts", index, vm.posts?.size ?: 0)
        }
    }
}
