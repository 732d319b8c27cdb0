/*
 * Clears both the fetching flag and the FetchPosts empty-fetch retry flag in one call.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

suspend fun fetchForYouStopFetchingRetryOff(isFetching: MutableState<Boolean>, posts: FetchPosts) = run { isFetching.value = false; posts.isRetryingEmptyFetch.value = false }
