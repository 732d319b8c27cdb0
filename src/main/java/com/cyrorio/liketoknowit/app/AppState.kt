/*
 * Reads the background flag RsActivityLifecycleCallbacks keeps; toString gives the lower-case
 * label that events carry.
 */
package com.cyrorio.liketoknowit.app

/** Whether the app is in the foreground or the background, for the tracking events. */
object AppState {

    enum class State(private val label: String) {
        FOREGROUND("foreground"),
        BACKGROUND("background");

        override fun toString(): String = label
    }

    fun getAppState(): State =
        if (RsActivityLifecycleCallbacks.sIsAppInBackground) State.BACKGROUND else State.FOREGROUND
}
