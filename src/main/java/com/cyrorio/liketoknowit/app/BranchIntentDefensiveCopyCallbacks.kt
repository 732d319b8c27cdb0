/*
 * Replaces each new activity's launch intent with a copy as soon as the activity is created, so
 * code reading activity.intent later works on its own extras. When the copy throws, a bare intent
 * keeping only action, data, component and flags takes its place; the other callbacks do nothing.
 */
package com.cyrorio.liketoknowit.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import timber.log.Timber

/**
 * Gives each new Activity its own copy of its launch intent, so the Branch SDK, which reads the
 * intent's extras while a session starts, never iterates extras that the system or another
 * component changes at the same time (a ConcurrentModificationException in Branch's init).
 */
class BranchIntentDefensiveCopyCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val intent = activity.intent ?: return
        // Any RuntimeException from the copy falls back below instead of failing the activity's
        // creation.
        activity.intent = try {
            Intent(intent)
        } catch (e: RuntimeException) {
            // Extras that cannot be unparcelled are dropped; the action and data stay.
            Timber.w(e, "Dropping unreadable intent extras of %s", activity.javaClass.simpleName)
            // Categories, type and extras are not carried over, so the activity then sees none of
            // them.
            Intent(intent.action, intent.data).setComponent(intent.component).addFlags(intent.flags)
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
