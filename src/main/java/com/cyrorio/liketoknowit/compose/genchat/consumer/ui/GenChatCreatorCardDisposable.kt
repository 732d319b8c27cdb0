/*
 * Hands Compose a cleanup step that calls releaseAll on the carousel player cache when the owning
 * effect is disposed.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.runtime.DisposableEffectResult

import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache

private class GenChatCreatorCardDisposable(private val playerCache: CarouselPlayerCache) :
    DisposableEffectResult {
    override fun dispose() {
        playerCache.releaseAll()
    }
}
