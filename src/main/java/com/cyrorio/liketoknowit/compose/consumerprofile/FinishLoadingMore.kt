/*
 * Clears the view model's loadingMore flag by setting it to false.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

internal fun finishLoadingMore(vm: ConsumerFriendsScreenVM) {
    vm.loadingMore.value = false
}
