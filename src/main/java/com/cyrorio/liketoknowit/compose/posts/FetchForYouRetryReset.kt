/*
 * Sets the empty-fetch retry flag to false, exactly as fetchForYouRetryOff does.
 */
package com.cyrorio.liketoknowit.compose.posts

suspend fun fetchForYouRetryReset(posts: FetchPosts) = run { posts.isRetryingEmptyFetch.value = false }
