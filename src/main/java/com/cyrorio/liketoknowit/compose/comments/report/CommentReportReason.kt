/*
 * Lists the reasons a comment can be reported for, pairing each with a string resource for its
 * label and a fixed lowercase, hyphenated tracking string. The order in which the cases are
 * declared sets each case's ordinal and the order of entries, so reordering them changes both.
 */
package com.cyrorio.liketoknowit.compose.comments.report

import androidx.annotation.StringRes
import com.cyrorio.liketoknowit.R

/**
 * Comment-specific report reason taxonomy.
 *
 * Cases (with `labelRes`, `trackingReason`) are:
 *
 * | Case             | String resource                              | Tracking reason       |
 * |------------------|-----------------------------------------------|-----------------------|
 * | `GENERAL`        | `R.string.comments_report_reason_general`     | `"dont-like"`         |
 * | `SPAM`           | `R.string.comments_report_reason_spam`        | `"spam"`              |
 * | `NUDITY`         | `R.string.comments_report_reason_nudity`      | `"nudity"`            |
 * | `HATE_SPEECH`    | `R.string.comments_report_reason_hate`        | `"hate-speech"`       |
 * | `BULLYING`       | `R.string.comments_report_reason_bullying`    | `"bullying"`          |
 * | `GRAPHIC_CONTENT`| `R.string.comments_report_reason_graphic`     | `"graphic-content"`   |
 * | `COPYRIGHT`      | `R.string.comments_report_reason_copyright`   | `"copyright"`         |
 * | `OTHER`          | `R.string.comments_report_reason_other`       | `"something-else"`    |
 */
enum class CommentReportReason(
    @StringRes val labelRes: Int,
    val trackingReason: String
) {
    /**
     * Declared first, so its ordinal is 0 and it leads entries. Its tracking string does not
     * follow the case name, so renaming the case leaves the value sent unchanged.
     */
    GENERAL(
        labelRes = R.string.comments_report_reason_general,
        trackingReason = "dont-like"
    ),
    SPAM(
        labelRes = R.string.comments_report_reason_spam,
        trackingReason = "spam"
    ),
    NUDITY(
        labelRes = R.string.comments_report_reason_nudity,
        trackingReason = "nudity"
    ),
    /**
     * The label resource ends in `_hate` rather than the full case name, while the tracking string
     * spells out hate-speech.
     */
    HATE_SPEECH(
        labelRes = R.string.comments_report_reason_hate,
        trackingReason = "hate-speech"
    ),
    BULLYING(
        labelRes = R.string.comments_report_reason_bullying,
        trackingReason = "bullying"
    ),
    GRAPHIC_CONTENT(
        labelRes = R.string.comments_report_reason_graphic,
        trackingReason = "graphic-content"
    ),
    COPYRIGHT(
        labelRes = R.string.comments_report_reason_copyright,
        trackingReason = "copyright"
    ),
    /**
     * Declared last, so it is the final entry. As with GENERAL, the tracking string differs from
     * the case name, so name() would not give the tracking value.
     */
    OTHER(
        labelRes = R.string.comments_report_reason_other,
        trackingReason = "something-else"
    )
}
