/*
 * pressBack carries out the screen's own back action when the button is pressed.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.delegates

/**
 * A screen that handles the back button itself.
 */
interface BackPressDelegate {
    fun pressBack()
}
