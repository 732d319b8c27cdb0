/*
 * Marks a fetch as stale and finished by setting its fetching flag to false.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

private suspend fun finishFetchAsStale(isFetching: MutableState<Boolean>) {
    isFetching.value = false
}
