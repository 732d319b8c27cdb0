/*
 * Effect cleanup that removes the given observer from the owner's lifecycle on dispose, so it
 * stops getting events after leaving composition.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
