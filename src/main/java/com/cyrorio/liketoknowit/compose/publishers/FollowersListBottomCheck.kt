/*
 * Fires onBottomReached only when the grid can't scroll further, no refresh is running, and more
 * followers remain to load.
 */
package com.cyrorio.liketoknowit.compose.publishers

import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM

fun checkBottomReached(state: CreatorsScreenVM, onBottomReached: () -> Unit) {
    if (!state.gridState.canScrollForward &&
        !state.isDataRefreshInProgress.value &&
        state.viewModel.areThereMoreFollowers()
    ) {
        onBottomReached()
    }
}
