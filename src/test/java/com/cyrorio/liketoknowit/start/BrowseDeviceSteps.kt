package com.cyrorio.liketoknowit.start

import android.provider.Settings
import androidx.test.core.app.ApplicationProvider

/** Device steps the browsing jobs use: the animation settings, and the proxy's request log. */
object BrowseDeviceSteps {
    /**
     * `device:animations:off` (or `on`): the Developer options' animator, transition and window
     * scales. With the animator scale at 0 Compose parks its endless animations (loaders, skeleton
     * shimmers), as on a phone with animations off; otherwise Robolectric's main looper runs their
     * frames without end while a loader shows.
     */
    fun animations(arg: String): Boolean {
        val scale = when (arg) { "off" -> 0f; "on" -> 1f; else -> return false }
        val resolver = ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver
        for (name in listOf(Settings.Global.ANIMATOR_DURATION_SCALE, Settings.Global.TRANSITION_ANIMATION_SCALE, Settings.Global.WINDOW_ANIMATION_SCALE)) {
            Settings.Global.putFloat(resolver, name, scale)
        }
        return true
    }

    /** `device:requests:<part of a path>`: the requests the device's proxy (the stand-in) passed on so far whose path holds it. */
    fun requests(arg: String): Boolean {
        server.StandIn.log.filter { it.contains(arg) }.forEach { println("   request: $it") }
        return true
    }
}
