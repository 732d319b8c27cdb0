/*
 * Requests the next page of favorite posts when a false value arrives and the posts state is
 * neither loading more nor refreshing, and still has likes to paginate.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.compose.favoriteposts.fetchNextPagePostsIfNeeded

import kotlinx.coroutines.flow.FlowCollector

internal class FavoritePostsPaginationCollector(
    private val vm: ConsumerProfileTabVM,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value &&
            !vm.favoritePostsState.isLoadingMore.value &&
            !vm.favoritePostsState.isRefresh.value &&
            vm.favoritePostsState.hasMoreLikesToPaginate()
        ) {
            fetchNextPagePostsIfNeeded(vm.favoritePostsState)
        }
    }
}
