/*
 * Sends a like or unlike reaction for a comment and, if the call throws, writes the given like
 * state and count back into the view model's maps.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import timber.log.Timber

/**
 * Toggle like state for a comment
 */
suspend fun toggleCommentLike(isCurrentlyLiked: Boolean, vm: CreatorChatVM, commentId: String, currentCount: Int) {
    try {
        if (isCurrentlyLiked) {
            // A comment that is already liked gets unselect; otherwise it gets select.
            vm.reactionsApi.unselectReaction(commentId, "comment", "like")
        } else {
            vm.reactionsApi.selectReaction(commentId, "comment", "like")
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to toggle comment like")
        // Revert on error
        vm.commentLikesMap[commentId] = isCurrentlyLiked
        vm.commentLikeCountsMap[commentId] = currentCount
    }
}
