/*
 * Wraps one gift guide's cover-photo hydration as a suspend block over CoroutineScope, usable with
 * async; the scope itself goes unused.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope

import models.GiftGuide

internal class GiftGuideCoverPhotoHydration(
    private val vm: CreatorShopHydrationVM,
    private val guide: GiftGuide,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm.hydrateShopCollectionCoverPhotoUrlsIfMissing(guide)
    }
}
