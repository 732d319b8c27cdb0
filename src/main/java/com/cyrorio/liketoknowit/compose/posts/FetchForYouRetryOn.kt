/*
 * Sets the FetchPosts empty-fetch retry flag to true; nothing here suspends.
 */
package com.cyrorio.liketoknowit.compose.posts

suspend fun fetchForYouRetryOn(posts: FetchPosts) = run { posts.isRetryingEmptyFetch.value = true }
