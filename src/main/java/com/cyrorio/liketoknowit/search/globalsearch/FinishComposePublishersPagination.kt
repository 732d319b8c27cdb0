/*
 * Clears the publishers pagination loading flag before running the completion callback.
 */
package com.cyrorio.liketoknowit.search.globalsearch

private fun GlobalSearchViewModel.finishComposePublishersPagination(runWhenDone: () -> Unit) {
    composePublishersPaginationLoading.value = false
    runWhenDone()
}
