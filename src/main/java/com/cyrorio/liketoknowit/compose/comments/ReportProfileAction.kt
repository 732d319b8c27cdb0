/*
 * Opens the view model's report flow for this reply as a report on the author's profile, not the
 * comment.
 */
package com.cyrorio.liketoknowit.compose.comments

import com.cyrorio.liketoknowit.compose.comments.report.CommentReportType

internal class ReportProfileAction(
    private val vm: CommentSheetVM,
    private val reply: CommentWithAuthor,
) : () -> Unit {
    override fun invoke() {
        vm.openReport(reply, CommentReportType.PROFILE)
    }
}
