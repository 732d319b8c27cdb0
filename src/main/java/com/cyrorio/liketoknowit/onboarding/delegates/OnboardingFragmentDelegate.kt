/*
 * Onboarding fragment contract: notice of a finished API call, plus the setter for the
 * next-fragment delegate.
 */
package com.cyrorio.liketoknowit.onboarding.delegates

interface OnboardingFragmentDelegate {

    fun notifyApiCallComplete()
    fun setDelegates(delegate: OnboardingShowNextFragmentDelegate)
}
