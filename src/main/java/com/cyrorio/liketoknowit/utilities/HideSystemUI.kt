/*
 * Puts a window into full-screen mode by drawing behind the system bars and hiding them.
 */
package com.cyrorio.liketoknowit.utilities

import android.os.Handler
import android.os.Looper
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Full-screen mode: hides the status and navigation bars of a window. */
object HideSystemUI {

    private const val AUTO_HIDE_DELAY_MILLIS = 3_000L

    /**
     * Hides the system bars of [window]; a swipe shows them for a moment. With [autoHideHandler]
     * they are hidden again [AUTO_HIDE_DELAY_MILLIS] after they were shown.
     */
    fun hideSystemUI(window: Window?, autoHideHandler: Boolean = true) {
        window ?: return
        // Lets the content lay out behind the bars, so no empty space is left where they were.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
        if (autoHideHandler) {
            // This is a single hide, 3,000 ms after this call; it is not repeated for later
            // swipes.
            Handler(Looper.getMainLooper()).postDelayed({
                controller.hide(WindowInsetsCompat.Type.systemBars())
            }, AUTO_HIDE_DELAY_MILLIS)
        }
    }
}
