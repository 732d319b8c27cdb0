/*
 * Stores the current screen name in a state flow; only its plain string value is exposed.
 */
package com.cyrorio.liketoknowit.video.core

import kotlinx.coroutines.flow.MutableStateFlow

class ScreenNameTracker {
    private val currentScreenName = MutableStateFlow("")
    
    var currentScreen: String
        get() = currentScreenName.value
        set(screenName) {
            currentScreenName.value = screenName
        }
}
