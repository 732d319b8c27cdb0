/*
 * Toast kinds for report results and a block in progress.
 */
package com.cyrorio.liketoknowit.compose.comments

enum class CommentToast {
    ReportSuccess,
    ReportError,
    BlockInProgress;
}
