package com.cyrorio.liketoknowit.ltkviewer.compose

/**
 * Mutates the current post in place; observers are then notified by reassigning the same value.
 */
private suspend fun LtkViewerScreenVM.applyCommentCount(count: Int?) {
    postV3.value.commentCount = count
    // Re-set the same value so observers see the updated count.
    postV3.value = postV3.value
}
