/*
 * Contract for the onboarding signup flow to get its referring params as a single String.
 */
package com.cyrorio.liketoknowit.onboarding.onboardsignup.delegates

interface OnboardSignupDelegate {
    fun getReferringParams(): String
}
