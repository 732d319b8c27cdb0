/*
 * Ends a retried fetch by clearing the passed fetching flag and the shared empty-fetch retry flag.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

private suspend fun FetchPosts.finishRetryingFetch(isFetching: MutableState<Boolean>) {
    isFetching.value = false
    isRetryingEmptyFetch.value = false
}
