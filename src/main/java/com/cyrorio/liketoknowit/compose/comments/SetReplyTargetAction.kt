/*
 * Click handler that makes the given reply the view model's reply target.
 */
package com.cyrorio.liketoknowit.compose.comments

internal class SetReplyTargetAction(
    private val vm: CommentSheetVM,
    private val reply: CommentWithAuthor,
) : () -> Unit {
    override fun invoke() {
        vm.setReplyTarget(reply)
    }
}
