package com.cyrorio.liketoknowit.compose.following.viewmodels

import kotlinx.coroutines.Job

/** Clears the settling flag, but only if this grace job is still the current one. */
internal suspend fun FollowingScreenVM.resetForYouEmptyStateSettling(thisGraceJob: Job) {
    // Reference identity check, so a newer grace job that replaced this one keeps the flag set
    // when an older job finishes.
    if (forYouEmptyStateGraceJob === thisGraceJob) {
        isForYouEmptyStateSettling = false
    }
}
