/*
 * Zero-argument click handler that passes its stored comment id to the given like callback.
 */
package com.cyrorio.liketoknowit.compose.comments

internal class CommentLikeAction(
    private val onCommentLikeClick: (String) -> Unit,
    private val replyCommentId: String,
) : () -> Unit {
    override fun invoke() {
        onCommentLikeClick(replyCommentId)
    }
}
