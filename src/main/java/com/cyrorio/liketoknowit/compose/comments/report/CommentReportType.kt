package com.cyrorio.liketoknowit.compose.comments.report

/**
 * Identifies which kind of comment-feed object is being reported (a comment
 * vs. a profile).
 */
enum class CommentReportType(val apiValue: String) {
    /**
     * The apiValue string is sent verbatim, so changing it breaks requests even if the case name
     * stays.
     */
    COMMENT("comment"),
    PROFILE("profile")
}
