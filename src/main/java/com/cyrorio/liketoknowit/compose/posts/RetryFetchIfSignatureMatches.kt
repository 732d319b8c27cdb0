/*
 * Clears both fetch flags, but only when the current fetch signature still equals the signature
 * the retry carries.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun FetchPosts.retryFetchIfSignatureMatches(
    retrySignature: FetchPosts.FetchSignature,
    isFetching: MutableState<Boolean>,
) {
    if (currentFetchSignature() != retrySignature) return
    // The flags are written on the main dispatcher, whatever thread the caller runs on.
    withContext(Dispatchers.Main) {
        isFetching.value = false
        isRetryingEmptyFetch.value = false
    }
}
