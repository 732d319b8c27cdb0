/*
 * A dispose result that sets the status bar icon style back to a value saved before the effect
 * changed it.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Restores the status bar icon appearance captured before the effect changed it.
 */
class LtkAppScreenRestoreStatusBarOnDispose(
    private val controller: WindowInsetsControllerCompat,
    private val previousLight: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        // previousLight must be read before the effect changes the bar; if it were read after,
        // this would write the new style back.
        controller.isAppearanceLightStatusBars = previousLight
    }
}
