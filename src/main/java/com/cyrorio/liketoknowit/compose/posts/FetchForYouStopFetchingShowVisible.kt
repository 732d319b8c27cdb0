/*
 * Clears the fetching flag, then marks the passed visibility state as true.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

suspend fun fetchForYouStopFetchingShowVisible(isFetching: MutableState<Boolean>, isVisible: MutableState<Boolean>) = run { isFetching.value = false; isVisible.value = true }
