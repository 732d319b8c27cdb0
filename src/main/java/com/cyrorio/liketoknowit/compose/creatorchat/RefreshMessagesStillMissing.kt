/*
 * True only when the merge failed and no vm message has the published post id.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

fun refreshMessagesStillMissing(vm: CreatorChatVM, mergedOk: Boolean, publishedPostId: String): Boolean {
    return !mergedOk && vm.messages.none { it.id == publishedPostId }
}
