/*
 * Sealed set of actions on one comment: a Report that carries a CommentReportType, or a Block.
 */
package com.cyrorio.liketoknowit.compose.comments

import com.cyrorio.liketoknowit.compose.comments.report.CommentReportType

sealed class CommentAction {
    data class Report(val target: CommentWithAuthor, val type: CommentReportType) : CommentAction()
    data class Block(val target: CommentWithAuthor) : CommentAction()
}
