/*
 * Merges an enriched bookmark row for one id into the view model's list, overlaying the current
 * row's optimistic state. The view model then either moves the merged row to the top or only
 * realigns fetch state. The pending row and hero state are updated, and follow-up work runs on the
 * IO scope.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.mappers.toPostV3
import kotlinx.coroutines.launch

internal class HydrateAddedBookmarkPost(
    private val vm: FavoritePostsVM,
    private val generation: Long,
    private val enriched: LtkWithPublisher,
    private val id: String,
) {
    fun run() {
        // A superseded generation drops the whole update.
        if (vm.isStaleGeneration(generation)) return
        val index = vm.ltksWithPublisher.indexOfFirst { it.ltk.id.equals(id, ignoreCase = true) }
        // If no row matched, the index is -1, getOrNull yields null, and the enriched row is used
        // as-is.
        val current = vm.ltksWithPublisher.getOrNull(index)
        val merged = current?.let { vm.applyOptimisticStateOntoHydratedRow(it, enriched) } ?: enriched
        val replacesPrimaryPayload = vm.shouldReplaceBookmarkPayload(current, merged)
        val listItem = if (replacesPrimaryPayload || current == null) merged else current
        if (replacesPrimaryPayload) {
            vm.upsertBookmarkRowAtTop(merged)
        } else {
            vm.alignFetchPostStateToRow(id)
        }
        vm.rememberPendingBookmarkRow(listItem)
        val heroPost = merged.toPostV3()
        val heroUpdated = vm.updateHeroStateInPlace(id, merged, heroPost)
        // Without an in-place hero update the fetch state is rebuilt from the row.
        if (!heroUpdated) {
            common.CoroutineScope.ioScope.launch { RebuildBookmarkFetchState(vm, listItem).run() }
        }
        common.CoroutineScope.ioScope.launch { RefreshBookmarkLikeCount(vm, id).run() }
    }
}
