/*
 * Callbacks from the policy consent dialog to its host: agreeing, disagreeing, and the dialog
 * closing with or without an answer.
 */
package com.cyrorio.liketoknowit.account.ui

import androidx.fragment.app.DialogFragment

/**
 * Answer of the policy consent dialog (AuthPoliciesAgreeFragment).
 */
interface AuthPoliciesDelegate {
    fun agree()

    /** [agreementFragment] is the consent dialog, if it was one that disagreed. */
    fun disagree(agreementFragment: DialogFragment?)

    /** [tookAction] is false when the dialog closed without agree or disagree. */
    fun dismiss(tookAction: Boolean)
}
