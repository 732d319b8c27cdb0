/*
 * Fetches the next page of favorites once the list is scrolled to its end.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

suspend fun loadMoreIfAtEnd(
    state: FavoriteProductsVM
) {
    // Skips during a load, when there is no next page, or while a search is active.
    if (!state.lazyListState.canScrollForward &&
        !state.isLoadingMore.value &&
        !state.favoriteProductsViewModel.meta?.next.isNullOrEmpty()
        && state.favoritesSearchState.searchQuery.isBlank()
    ) {
        state.isLoadingMore.value = true // set before calling state.fetchWishes.
        state.fetchWishes(false)
    }
}
