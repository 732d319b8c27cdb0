package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * `fetchProductsTabData`.
 *
 * 3 hydration calls fired in parallel: product sets, gift guides and recent products.
 */
internal suspend fun CoroutineScope.fetchProductsTabData(vm: CreatorShopVM): List<Unit> =
    listOf(
        async { vm.hydration.fetchProductSetsAsync() },
        async { vm.hydration.fetchGiftGuidesAsync() },
        async { vm.hydration.fetchRecentProductsAsync() },
    ).awaitAll()
