/*
 * Asks the friends view model for another page once the list has reached its end.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadMoreIfAtEnd(
    listState: LazyListState,
    vm: ConsumerFriendsScreenVM
) {
    // Skipping while loadingMore is true avoids starting a second request while one is already
    // running.
    if (!listState.canScrollForward && !vm.loadingMore.value) {
        vm.loadMore()
    }
}
