/*
 * Wraps clearLaunchSpinner as a function object that passes the given SpinnerClearReason on to the
 * view model.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

private class SpinnerTimeoutClearLaunchSpinner(
    private val receiver: FollowingScreenVM
) : (SpinnerClearReason) -> Unit {
    override fun invoke(reason: SpinnerClearReason) {
        receiver.clearLaunchSpinner(reason)
    }
}
