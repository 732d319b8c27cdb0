package com.cyrorio.liketoknowit.publisher_flow.createpost

import android.graphics.Rect
import android.view.ViewGroup
import com.cyrorio.liketoknowit.video.VideoManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Sends keyboard shown/hidden events to registered callbacks, working them out from the visible
 * window frame because the platform gives no direct keyboard event.
 */
class KeyboardListener : KoinComponent {
    private val videoManager: VideoManager by inject()

    private val keyboardListeners = mutableListOf<KeyboardListenerCallback>()
    private var treeObserverNextCheckMs = 0L

    private var isKeyboardUp = false

    /**
     * Adding the same callback twice does nothing, so it is notified only once per change.
     */
    fun registerKeyboardListener(fragment: KeyboardListenerCallback) {
        if (!keyboardListeners.contains(fragment)) {
            keyboardListeners.add(fragment)
        }
    }

    fun unregisterKeyboardListener(fragment: KeyboardListenerCallback) {
        if (keyboardListeners.contains(fragment)) {
            keyboardListeners.remove(fragment)
        }
    }

    /**
     * Each call adds another layout listener and never removes one, so it should be called once
     * per view tree.
     */
    fun setSoftKeyboardListener(viewGroup: ViewGroup) {
        viewGroup.viewTreeObserver.addOnGlobalLayoutListener {
            // Ignore this if we are backgrounded
            if (videoManager.isBackgrounded || System.currentTimeMillis() < treeObserverNextCheckMs) return@addOnGlobalLayoutListener

            // The onGlobalLayoutListener gets triggered a lot, prevent the checks from happening
            // too often
            treeObserverNextCheckMs = System.currentTimeMillis() + 500

            // Example: with a root height of 2000px and r.bottom of 1300, keypadHeight is 700,
            // which is above 300 (15%), so the keyboard counts as up.
            val r = Rect()
            viewGroup.getWindowVisibleDisplayFrame(r)
            val screenHeight = viewGroup.rootView.height

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight = screenHeight - r.bottom


            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // Callbacks fire only on a change of state, not on every layout pass.
                if (!isKeyboardUp) {
                    isKeyboardUp = true

                    keyboardListeners.forEach {
                        it.keyboardNowShowing()
                    }
                }
            }
            else {
                if (isKeyboardUp) {
                    isKeyboardUp = false
                    keyboardListeners.forEach {
                        it.keyboardNowHidden()
                    }
                }
            }
        }
    }

    interface KeyboardListenerCallback {
        fun keyboardNowShowing()
        fun keyboardNowHidden()
    }
}
