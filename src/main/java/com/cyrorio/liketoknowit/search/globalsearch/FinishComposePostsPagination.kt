/*
 * Clears the posts pagination loading flag before running the completion callback.
 */
package com.cyrorio.liketoknowit.search.globalsearch

private fun GlobalSearchViewModel.finishComposePostsPagination(runWhenDone: () -> Unit) {
    composePostsPaginationLoading.value = false
    runWhenDone()
}
