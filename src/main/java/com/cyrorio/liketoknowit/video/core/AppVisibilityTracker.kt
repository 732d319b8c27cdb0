/*
 * Holds app visibility in a state flow that starts false; callers get the mutable flow and may
 * write it.
 */
package com.cyrorio.liketoknowit.video.core

import kotlinx.coroutines.flow.MutableStateFlow

class AppVisibilityTracker {
    private val appVisibilityFlow = MutableStateFlow(false)
    
    val appVisibility: MutableStateFlow<Boolean>
        get() = appVisibilityFlow
    
    fun setAppVisibility(visible: Boolean) {
        appVisibilityFlow.value = visible
    }
}
