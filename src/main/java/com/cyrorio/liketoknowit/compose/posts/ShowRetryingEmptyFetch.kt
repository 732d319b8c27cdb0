package com.cyrorio.liketoknowit.compose.posts

/**
 * Turns on the shared FetchPosts flag that marks an empty fetch being retried.
 */
private suspend fun FetchPosts.showRetryingEmptyFetch() {
    isRetryingEmptyFetch.value = true
}
