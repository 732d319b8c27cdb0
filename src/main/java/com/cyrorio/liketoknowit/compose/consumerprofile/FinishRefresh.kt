/*
 * Clears the view model's loading flag by setting it to false.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

internal fun finishRefresh(vm: ConsumerFriendsScreenVM) {
    vm.loading.value = false
}
