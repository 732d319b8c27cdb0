/*
 * Clears the view model's syncInProgress flag by setting it to false.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

internal fun endSyncProgress(vm: ConsumerFriendsScreenVM){
    vm.syncInProgress.value = false
}
