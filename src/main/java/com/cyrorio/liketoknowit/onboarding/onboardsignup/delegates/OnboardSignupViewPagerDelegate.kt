/*
 * Contract that lets signup pages ask whoever holds the pager to select the tab at a given
 * position.
 */
package com.cyrorio.liketoknowit.onboarding.onboardsignup.delegates

interface OnboardSignupViewPagerDelegate {
    fun selectTab(position: Int)
}
