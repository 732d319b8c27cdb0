/*
 * Emits app lifecycle events through FullstoryEventing.logFullstoryEvent, so they pass the same
 * block flag, allowlist and page-or-event choice as other events. Foregrounded is sent on every
 * onStart and backgrounded on every onStop. Launched is sent at most once per instance, through
 * notifyAppLaunched; the remaining lifecycle callbacks do nothing.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.fullstory

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sends app launch, foreground and background events to Fullstory.
 */
class FullstoryLifecycleObserver(
    private val fullstoryEventing: FullstoryEventing = Eventing.fullstoryEventing,
) : DefaultLifecycleObserver {

    /**
     * compareAndSet lets only the first notifyAppLaunched call emit, even when calls come from
     * several threads at once.
     */
    private val launchedEmitted = AtomicBoolean(false)

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
        fullstoryEventing.logFullstoryEvent(EVENT_APP_FOREGROUNDED, JSONObject())
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
        fullstoryEventing.logFullstoryEvent(EVENT_APP_BACKGROUNDED, JSONObject())
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    fun notifyAppLaunched() {
        if (!launchedEmitted.compareAndSet(false, true)) {
            return
        }
        fullstoryEventing.logFullstoryEvent(EVENT_APP_LAUNCHED, JSONObject())
    }

    /**
     * Clears the guard so that a test can emit the launch event again.
     */
    internal fun resetForTesting() {
        launchedEmitted.set(false)
    }

    companion object {
        const val EVENT_APP_LAUNCHED = "app/launched"
        const val EVENT_APP_FOREGROUNDED = "app/foregrounded"
        const val EVENT_APP_BACKGROUNDED = "app/backgrounded"
    }
}
