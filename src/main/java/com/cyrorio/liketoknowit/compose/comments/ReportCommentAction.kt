/*
 * Opens the view model's report flow for this reply as a comment report; ReportProfileAction does
 * the same with PROFILE.
 */
package com.cyrorio.liketoknowit.compose.comments

import com.cyrorio.liketoknowit.compose.comments.report.CommentReportType

internal class ReportCommentAction(
    private val vm: CommentSheetVM,
    private val reply: CommentWithAuthor,
) : () -> Unit {
    override fun invoke() {
        vm.openReport(reply, CommentReportType.COMMENT)
    }
}
