/*
 * Runs cover-photo hydration for all visible gift guides concurrently, starting one async child
 * per guide and then suspending until every one completes.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import models.GiftGuide

internal class GiftGuideHydrationScope(
    private val visibleGiftGuides: List<GiftGuide>,
    private val vm: CreatorShopHydrationVM,
) : suspend (CoroutineScope) -> List<Unit> {
    /**
     * An empty list of guides yields an empty result at once.
     */
    override suspend fun invoke(scope: CoroutineScope) = visibleGiftGuides
        .map { scope.async(block = GiftGuideCoverPhotoHydration(vm, it)) }
        .awaitAll()
}
