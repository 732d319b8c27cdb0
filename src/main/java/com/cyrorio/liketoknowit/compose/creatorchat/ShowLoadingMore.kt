/*
 * Sets the view model's loading-more flag to true, which clearLoadingMore resets.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

internal fun CreatorChatVM.showLoadingMore() {
    isLoadingMore = true
}
