/*
 * Sent with the failed upload in uploadErrorAction's pairs.
 */
package com.cyrorio.liketoknowit.publisher_flow.progressrequestbody

/**
 * What became of a post whose upload failed: NONE when nothing is to be reported, SAVED when the
 * post was kept in the drafts.
 */
enum class DraftStatus {
    NONE,
    SAVED
}
