/*
 * Clears the fetching flag passed in; nothing in the body suspends.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

suspend fun fetchDiscoverFeedStopFetching(isFetching: MutableState<Boolean>) = run { isFetching.value = false }
