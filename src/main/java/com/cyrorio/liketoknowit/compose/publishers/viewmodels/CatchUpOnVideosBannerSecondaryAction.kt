/*
 * Runs the same single step as the primary banner action, calling navigateToVideoFeed with the
 * shop state, so both banner buttons end up in the same place.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope

/**
 * Secondary action for the catch-up banner.
 */
class CatchUpOnVideosBannerSecondaryAction(
    private val state: CreatorShopVM,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        navigateToVideoFeed(state)
    }
}
