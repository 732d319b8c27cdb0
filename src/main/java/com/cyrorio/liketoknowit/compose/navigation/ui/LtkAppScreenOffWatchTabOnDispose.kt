/*
 * A dispose result that does nothing, returned by an effect with nothing to restore.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposal result with nothing to undo when the effect leaves composition.
 */
class LtkAppScreenOffWatchTabOnDispose : DisposableEffectResult {
    override fun dispose() {}
}
