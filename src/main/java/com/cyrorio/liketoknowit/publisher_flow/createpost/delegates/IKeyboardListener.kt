/*
 * The screen keeps each registered KeyboardListenerCallback, and a caller should unregister the
 * same callback object it registered.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.delegates

import com.cyrorio.liketoknowit.publisher_flow.createpost.KeyboardListener

/**
 * A screen that tells registered listeners when the soft keyboard opens or closes.
 */
interface IKeyboardListener {
    fun registerKeyboardListener(listener: KeyboardListener.KeyboardListenerCallback)
    fun unregisterKeyboardListener(listener: KeyboardListener.KeyboardListenerCallback)
}
