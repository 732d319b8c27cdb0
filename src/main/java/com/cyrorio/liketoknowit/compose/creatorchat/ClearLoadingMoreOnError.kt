/*
 * Sets the loading-more flag to false, the same as clearLoadingMore.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

internal fun CreatorChatVM.clearLoadingMoreOnError() {
    isLoadingMore = false
}
