/*
 * Returns a swiped row to anchor 0, then removes its favorite.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.material.SwipeableState

import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel

suspend fun removeAfterSwipe(
    swipeableState: SwipeableState<Int>,
    viewModel: FavoriteProductsItemViewModel
) {
    // Suspends until the animation ends, so removal follows it.
    swipeableState.animateTo(0)
    viewModel.removeFavorite()
}
