/*
 * Marks the initial favorite-posts reveal complete after a 300 ms wait, but only if the reveal is
 * ready, not already complete, and content is still ready after the wait.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import kotlinx.coroutines.delay

private class InitialRevealCompleteJob(
    private val initialRevealReady: Boolean,
    private val state: FavoritePostsVM
) {
    suspend operator fun invoke() {
        if (initialRevealReady.not() || state.isInitialFavoritePostsRevealComplete.value) return
        delay(300)
        // Content readiness is checked again after the delay, because it can change while the
        // coroutine is suspended.
        if (state.isInitialFavoritePostsRevealContentReady().not()) return
        state.markInitialFavoritePostsRevealComplete()
    }
}
