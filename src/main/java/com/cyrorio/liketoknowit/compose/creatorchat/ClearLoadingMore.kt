/*
 * Sets the view model's loading-more flag back to false.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

internal fun CreatorChatVM.clearLoadingMore() {
    isLoadingMore = false
}
