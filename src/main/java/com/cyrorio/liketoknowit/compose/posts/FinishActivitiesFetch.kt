/*
 * Marks an activities fetch as done by setting the given fetching flag to false.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState

private suspend fun finishActivitiesFetch(isFetching: MutableState<Boolean>) {
    isFetching.value = false
}
