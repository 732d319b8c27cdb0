/*
 * Decides the dialog title and whether the post id goes into the report.
 */
package com.cyrorio.liketoknowit.publishers.blockprofile

/**
 * What a report is about: a creator's profile or one of their posts.
 */
enum class ReportTarget {
    PROFILE,
    POST,
}
