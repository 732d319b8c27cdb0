/*
 * Keeps one shared Otto bus in [sBus]. Its post checks the calling thread, then either dispatches
 * at once or hands the event to a main-looper Handler.
 */
package com.cyrorio.liketoknowit.utilities

import android.os.Handler
import android.os.Looper
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

/**
 * The app's event bus. Events may be posted from any thread; they are always delivered to the
 * subscribers on the main thread.
 */
object MainBus {

    @JvmField
    val sBus: Bus = MainThreadBus()

    /**
     * ThreadEnforcer.ANY stops Otto from rejecting posts made off the main thread; post moves them
     * to the main thread itself.
     */
    private class MainThreadBus : Bus(ThreadEnforcer.ANY) {
        private val handler = Handler(Looper.getMainLooper())

        override fun post(event: Any) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event)
            } else {
                handler.post { super.post(event) }
            }
        }
    }
}
