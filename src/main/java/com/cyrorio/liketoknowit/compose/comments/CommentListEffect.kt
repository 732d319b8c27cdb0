/*
 * Bridges the view model's state stream into a Compose state holder and hands it to
 * VisibleItemWatcher, which runs the paging checks against the list.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs while the comment list is shown: loads the next page once the list is scrolled near its
 * end. [launchState] is the sheet state at launch; later states of [CommentSheetVM.state] replace
 * it, so the paging checks always see the current loading and paging flags.
 */
internal suspend fun CommentSheetVM.commentListEffect(
    listState: LazyListState,
    launchState: CommentSheetState,
) = coroutineScope {
    // Seeding with launchState gives the watcher a value before the first emission.
    val stateDelegate = mutableStateOf(launchState)
    // coroutineScope returns only once both this collector and watch() finish, and cancelling the
    // caller stops both.
    launch { state.collect { stateDelegate.value = it } }
    VisibleItemWatcher(listState = listState, vm = this@commentListEffect, stateDelegate = stateDelegate).watch()
}
