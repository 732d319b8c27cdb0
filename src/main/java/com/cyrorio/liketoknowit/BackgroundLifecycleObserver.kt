/*
 * Maintains a shared background flag and logs lifecycle events when the observed owner pauses and
 * resumes. Only pause and resume do anything; the other callbacks defer to the defaults.
 */
package com.cyrorio.liketoknowit

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.app.RsActivityLifecycleCallbacks
import com.cyrorio.liketoknowit.appeventtracking.Eventing

class BackgroundLifecycleObserver : DefaultLifecycleObserver {
    /**
     * onCreate, onDestroy, onStart and onStop only call the default implementations and add no
     * behaviour.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // The flag is set before the event is logged, so code reading
        // RsActivityLifecycleCallbacks.sIsAppInBackground already sees the new state when the
        // event is sent.
        RsActivityLifecycleCallbacks.sIsAppInBackground = true
        Eventing.logEventAction("/application/enter-background")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Cleared before logging, mirroring onPause, so a resume always undoes the flag a pause
        // set.
        RsActivityLifecycleCallbacks.sIsAppInBackground = false
        Eventing.logEventAction("/application/became-active")
    }
}
