/*
 * Ends a fetch that brought back nothing. It clears the fetching flag and the retry flag, then
 * empties the shown items and the hero image states.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM

private suspend fun FetchPosts.finishBanditFetchWithoutContent(
    isFetching: MutableState<Boolean>,
    uiItems: SnapshotStateList<ActivityVM>,
) {
    isFetching.value = false
    isRetryingEmptyFetch.value = false
    // Both collections are emptied so nothing from an earlier fetch stays on screen.
    uiItems.clear()
    ltkHeroImageStates.clear()
}
