/*
 * Calls the sign-in fragments make on their host to move between screens; the e-mail one screen
 * sets is read back by the next.
 */
package com.cyrorio.liketoknowit.account.ui

/**
 * Moves the sign-in screens along (implemented by AuthActivity for its fragments).
 */
interface AuthShowNextDelegate {
    fun showNextFragment()
    fun showPreviousFragment()
    fun setEmail(email: String)
    fun getEmail(): String
    fun createAccount(email: String)
    fun forgotPassword(email: String = "")
    fun startOver()
    fun showLogin()
    fun showSignUp()
}
