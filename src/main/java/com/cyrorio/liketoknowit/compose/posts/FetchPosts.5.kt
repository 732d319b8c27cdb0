/*
 * Holds fetch state: a retry count and deadline for an empty first fetch, plus Compose snapshot
 * state that the UI can observe.
 */
package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.koin.core.component.KoinComponent

class FetchPosts: KoinComponent {
    private var firstFetchEmptyRetryCount: Int = 0
    private var emptyRetryDeadlineElapsedRealtimeMs: Long = 0L
    var isRetryingEmptyFetch: MutableState<Boolean> = mutableStateOf(false)
        /**
         * The private setter only stops callers from swapping the state object; they can still
         * change its value.
         */
        private set
    private var ltkHeroImageStates: SnapshotStateList<PostState> = mutableStateListOf()
}
