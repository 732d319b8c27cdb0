/*
 * Effect cleanup result that calls releaseAll on the carousel player cache when the effect is
 * disposed.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.runtime.DisposableEffectResult

import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache

private class CreatorsTabCarouselDisposable(
    private val playerCache: CarouselPlayerCache,
) : DisposableEffectResult {
    override fun dispose() = playerCache.releaseAll()
}
