/*
 * Lets the host give the consent screen the receiver of its answer.
 */
package com.cyrorio.liketoknowit.account.ui

/** The policy consent screen, which reports its answer to an [AuthPoliciesDelegate]. */
interface AuthPoliciesFragmentDelegate {
    fun setPoliciesDelegate(delegate: AuthPoliciesDelegate)
}
