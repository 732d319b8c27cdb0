/*
 * Sets the FetchPosts empty-fetch retry flag to false; nothing here suspends.
 */
package com.cyrorio.liketoknowit.compose.posts

suspend fun fetchForYouRetryOff(posts: FetchPosts) = run { posts.isRetryingEmptyFetch.value = false }
