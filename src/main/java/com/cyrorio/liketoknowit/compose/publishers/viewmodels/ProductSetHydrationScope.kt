/*
 * Runs cover-photo hydration for all visible product sets concurrently, starting one async child
 * per set and then suspending until every one completes.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import models.GiftGuide

internal class ProductSetHydrationScope(
    private val visibleProductSets: List<GiftGuide>,
    private val vm: CreatorShopHydrationVM,
) : suspend (CoroutineScope) -> List<Unit> {
    /**
     * An empty list of product sets yields an empty result at once.
     */
    override suspend fun invoke(scope: CoroutineScope) = visibleProductSets
        .map { scope.async(block = ProductSetCoverPhotoHydration(vm, it)) }
        .awaitAll()
}
