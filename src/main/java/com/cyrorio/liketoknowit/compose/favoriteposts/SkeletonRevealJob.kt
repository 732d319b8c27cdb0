package com.cyrorio.liketoknowit.compose.favoriteposts

import kotlinx.coroutines.delay

private class SkeletonRevealJob(
    private val showInitialSkeleton: Boolean,
    private val state: FavoritePostsVM
) {
    suspend operator fun invoke() {
        if (showInitialSkeleton.not()) return
        // Ends the initial skeleton after a fixed timeout.
        delay(8000)
        state.markInitialFavoritePostsRevealComplete()
    }
}
