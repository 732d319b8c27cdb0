/*
 * Jumps the list to its first item, then clears the scroll-to-top request.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

suspend fun scrollToTopAndClear(state: FavoriteProductsVM) {
    state.lazyListState.scrollToItem(0)
    state.scrollToTopRequested.value = false
}
