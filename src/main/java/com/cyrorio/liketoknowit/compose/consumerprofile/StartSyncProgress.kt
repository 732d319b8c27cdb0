/*
 * Sets the view model's syncInProgress flag to true.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

internal fun startSyncProgress(vm: ConsumerFriendsScreenVM) {
    vm.syncInProgress.value = true
}
