/*
 * The flags say whether the save was canceled, saved something, or hit a contributor issue.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.delegates

/**
 * Leaves the profile editor once its save has ended.
 */
interface LeaveDelegate {
    fun leave(wasCanceled: Boolean, wasCreatedOrUpdated: Boolean, hadContributorIssue: Boolean)
}
