/*
 * Effect cleanup that calls releaseAll on the shared carousel player cache when Compose disposes
 * the effect.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.runtime.DisposableEffectResult

private class CarouselPlayerCacheDisposable(
    private val playerCache: CarouselPlayerCache,
) : DisposableEffectResult {
    override fun dispose() {
        playerCache.releaseAll()
    }
}
