/*
 * Suspend callable for the catch-up banner's main action: invoking it passes the shop view model
 * state to navigateToVideoFeed.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope

class CatchUpOnVideosBannerAction(
    private val state: CreatorShopVM,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        navigateToVideoFeed(state)
    }
}
