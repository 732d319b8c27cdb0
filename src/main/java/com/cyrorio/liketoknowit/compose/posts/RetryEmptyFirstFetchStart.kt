/*
 * Sets the fetching flag, doing nothing if a fetch is already running.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

internal fun startRetryEmptyFirstFetch(isFetching: MutableState<Boolean>) {
    if (isFetching.value) return
    isFetching.value = true
}
