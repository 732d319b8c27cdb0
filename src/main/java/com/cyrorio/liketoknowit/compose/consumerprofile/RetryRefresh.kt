/*
 * Calls the view model's refresh with the retry count plus one, so a count of 0 becomes 1.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

internal fun retryRefresh(vm: ConsumerFriendsScreenVM, currentRetry: Int) =
    vm.refresh(currentRetry + 1)
