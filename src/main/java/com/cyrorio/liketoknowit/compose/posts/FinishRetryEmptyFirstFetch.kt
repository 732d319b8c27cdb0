/*
 * Ends an empty-first-fetch retry: clears the fetching flag, marks the view visible and resets the
 * posts' retrying flag.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

internal fun finishRetryEmptyFirstFetch(
    isFetching: MutableState<Boolean>,
    isVisible: MutableState<Boolean>,
    fetchPosts: FetchPosts,
) {
    isFetching.value = false
    isVisible.value = true
    fetchPosts.isRetryingEmptyFetch.value = false
}
