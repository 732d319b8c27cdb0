/*
 * Effect cleanup result that removes a lifecycle observer from its owner's lifecycle on dispose,
 * so the observer gets no further lifecycle events once the effect ends.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class CreatorsTabLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
