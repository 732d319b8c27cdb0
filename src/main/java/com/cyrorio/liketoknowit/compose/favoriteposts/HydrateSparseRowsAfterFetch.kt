/*
 * After a fetch, replaces sparse list rows with their enriched versions while keeping optimistic
 * local state, then refreshes bookmark state and like counts on the IO scope.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.mappers.toPostV3

import common.CoroutineScope

import kotlinx.coroutines.launch

internal fun hydrateSparseRowsAfterFetch(
    vm: FavoritePostsVM,
    generation: Long,
    enrichedRows: List<LtkWithPublisher>,
    hydratedIds: List<String>,
) {
    // Results from an older fetch generation are dropped entirely.
    if (vm.isStaleGeneration(generation)) return
    for (row in enrichedRows) {
        val id = vm.normalizedId(row.ltk.id) ?: continue
        val idx = vm.ltksWithPublisher.indexOfFirst { vm.normalizedId(it.ltk.id) == id }
        if (idx < 0) continue
        val existing = vm.ltksWithPublisher[idx]
        val merged = vm.applyOptimisticStateOntoHydratedRow(existing, row)
        if (!vm.shouldReplaceBookmarkPayload(existing, merged)) continue
        // Bounds and id are checked again after the merge calls, so a shifted list is not written
        // at the wrong slot.
        if (idx >= vm.ltksWithPublisher.size || vm.normalizedId(vm.ltksWithPublisher[idx].ltk.id) != id) continue
        vm.replaceLtkWithPublisherAt(idx, merged)
        if (!vm.updateHeroStateInPlace(id, merged, merged.toPostV3())) {
            CoroutineScope.ioScope.launch { RebuildSparseRowBookmarkState(vm, merged).run() }
        }
    }
    // Like counts refresh once for every hydrated id, even when no row was replaced.
    if (hydratedIds.isNotEmpty()) {
        CoroutineScope.ioScope.launch { RefreshSparseRowLikeCounts(vm, hydratedIds).run() }
    }
}
