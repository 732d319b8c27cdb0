/*
 * Resets the profile tab's record of applied shell names and asks it to fetch them again.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

/**
 * What the profile tab does after the signed-in user's profile was saved: the names applied to the
 * shell are forgotten and fetched again from the server.
 */
class ProfileEditsBlock(private val vm: ConsumerProfileTabVM) {
    fun execute() {
        // Must run before the fetch, so that the fetch starts from a cleared applied-user id.
        vm.consumerProfileShellNamesAppliedForUserId = null
        vm.fetchConsumerProfileShellNamesIfNeeded()
    }
}
