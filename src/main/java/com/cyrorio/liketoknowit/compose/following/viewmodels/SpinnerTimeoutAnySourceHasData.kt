/*
 * Wraps the view model's anySourceHasData check as a no-argument Boolean function.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

private class SpinnerTimeoutAnySourceHasData(
    private val receiver: FollowingScreenVM
) : () -> Boolean {
    override fun invoke(): Boolean = receiver.anySourceHasData()
}
