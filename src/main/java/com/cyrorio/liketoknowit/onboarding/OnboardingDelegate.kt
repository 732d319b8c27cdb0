/*
 * Declares callbacks for permission requests, page-event logging and a unique-count update.
 */
package com.cyrorio.liketoknowit.onboarding

interface OnboardingDelegate {

    fun getNotificationPermission()
    fun getScreenshotsPermission()
    fun logAmplitudePageEvent()
    fun updateUniqueCount()
}
