/*
 * Lets the host activity give each sign-in fragment the delegate it reports to.
 */
package com.cyrorio.liketoknowit.account.ui

/** A sign-in screen, which reports to the activity through an [AuthShowNextDelegate]. */
interface AuthFragmentDelegate {
    fun setAuthDelegate(delegate: AuthShowNextDelegate)
}
