/*
 * Ends paging on the view model, clearing the loading-more flag before setting hasMorePages to
 * false.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import kotlinx.coroutines.CoroutineScope

internal class LoadMoreFromCreatorNoMorePagesReversed(
    private val vm: LtkViewerScreenVM,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm._isLoadingMore.value = false
        vm._hasMorePages.value = false
    }
}
