/*
 * Click handler that asks the view model to delete the reply's comment.
 */
package com.cyrorio.liketoknowit.compose.comments

internal class DeleteCommentAction(
    private val reply: CommentWithAuthor,
    private val vm: CommentSheetVM,
) : () -> Unit {
    override fun invoke() {
        // A reply whose comment has no id is skipped.
        val replyId = reply.comment.id ?: return
        vm.deleteComment(replyId)
    }
}
