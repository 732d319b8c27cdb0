package com.cyrorio.liketoknowit.compose.following.viewmodels

/** Marks the For You empty state as settling while the grace period runs. */
internal suspend fun FollowingScreenVM.settleForYouEmptyState() {
    // Cleared later by resetForYouEmptyStateSettling, only from the current grace job.
    isForYouEmptyStateSettling = true
}
