/*
 * Click handler that forwards the given reply to the view model's openBlock.
 */
package com.cyrorio.liketoknowit.compose.comments

internal class BlockAuthorAction(
    private val vm: CommentSheetVM,
    private val reply: CommentWithAuthor,
) : () -> Unit {
    override fun invoke() {
        vm.openBlock(reply)
    }
}
