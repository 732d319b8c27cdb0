/*
 * Disposal result for a DisposableEffect that detaches the given observer from processLifecycle
 * when the effect is disposed.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class RemoveLifecycleObserver(
    private val processLifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        processLifecycle.removeObserver(observer)
    }
}
