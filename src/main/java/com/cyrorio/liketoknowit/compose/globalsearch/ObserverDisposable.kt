/*
 * A Compose disposable-effect result that unregisters one lifecycle event observer from its
 * owner's lifecycle on dispose, so it stops receiving events after the effect leaves composition.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Removes the [lifecycleObserver] from the [lifecycleOwner]'s lifecycle when disposed.
 */
internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleObserver: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }
}
