/*
 * Ends paging on the view model by clearing hasMorePages first and then the loading-more flag.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import kotlinx.coroutines.CoroutineScope

internal class LoadMoreFromCreatorNoMorePages(
    private val vm: LtkViewerScreenVM,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm._hasMorePages.value = false
        vm._isLoadingMore.value = false
    }
}
