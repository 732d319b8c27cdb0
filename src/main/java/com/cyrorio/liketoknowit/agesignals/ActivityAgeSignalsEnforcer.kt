package com.cyrorio.liketoknowit.agesignals

import android.os.Handler
import android.os.Looper

import com.cyrorio.liketoknowit.AuthActivity
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.RsApplication

import timber.log.Timber

/** Shows the block screen if enforcement is run while a session is active. */
class ActivityAgeSignalsEnforcer : AgeSignalsEnforcer {

    companion object {
        private const val TAG = "AgeSignals"
    }

    /**
     * Returns before posting when no signed-in user exists, so no block flag or screen is queued
     * for an anonymous session.
     */
    override fun blockAndSignOut(result: LtkAgeSignalsResult) {
        val user = User.getCurrentUser()
        if (user == null || !user.isLoggedIn) {
            return
        }
        Handler(Looper.getMainLooper()).post {
            // Checked again on the main thread because the user may have signed out between the
            // call and the posted run.
            val current = User.getCurrentUser()
            if (current != null && current.isLoggedIn) {
                // The block is marked before the onboarding check, so reassertIfBlocked can still
                // raise the screen once the user leaves AuthActivity.
                AgeSignalsBlockActivity.markBlocked()
                val latest = RsApplication.appBase.latestActivity
                // Never show the blocking screen over onboarding.
                if (latest is AuthActivity) {
                    return@post
                }
                Timber.tag(TAG).w(
                    "status=%s requires sign-out; showing block screen",
                    result.status,
                )
                // Prefer the latest known activity; fall back to the application context only if
                // none is known yet, in which case show() adds FLAG_ACTIVITY_NEW_TASK.
                AgeSignalsBlockActivity.show(latest ?: RsApplication.appContext)
            }
        }
    }
}
