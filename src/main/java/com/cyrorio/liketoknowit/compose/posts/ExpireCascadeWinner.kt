/*
 * Acts as the cascade's deadline timer: after remainingMs, fails the shared winner with
 * CascadeDeadlineExhausted unless a probe has already completed it.
 */
package com.cyrorio.liketoknowit.compose.posts

import api.activities.UserActivitiesVM

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

internal suspend fun expireCascadeWinner(
    remainingMs: Long,
    winner: CompletableDeferred<UserActivitiesVM>,
) {
    delay(remainingMs)
    if (!winner.isCompleted) {
        winner.completeExceptionally(FetchPosts.CascadeDeadlineExhausted())
    }
}
