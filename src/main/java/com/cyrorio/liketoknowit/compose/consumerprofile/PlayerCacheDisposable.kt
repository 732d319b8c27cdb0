/*
 * Disposal handle for a Compose effect that calls releaseAll on the carousel player cache once the
 * effect is disposed.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.runtime.DisposableEffectResult

import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache

private class PlayerCacheDisposable(
    private val playerCache: CarouselPlayerCache,
) : DisposableEffectResult {
    override fun dispose() = playerCache.releaseAll()
}
