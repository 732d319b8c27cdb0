package com.cyrorio.liketoknowit.compose.posts

/**
 * Sets the shared empty-fetch retry flag on FetchPosts back to true.
 */
private suspend fun FetchPosts.showRetryingEmptyFetchAgain() {
    isRetryingEmptyFetch.value = true
}
