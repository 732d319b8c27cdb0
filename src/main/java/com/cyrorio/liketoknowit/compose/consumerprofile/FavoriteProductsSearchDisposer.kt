/*
 * Cleanup for a compose DisposableEffect: it clears the favorites search state's compose lifecycle
 * owner, then stops its delayed favorites search.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.runtime.DisposableEffectResult

import com.cyrorio.liketoknowit.compose.favoriteproduct.FavoriteProductsVM

internal class FavoriteProductsSearchDisposer(
    private val savedProductsState: FavoriteProductsVM,
) : DisposableEffectResult {
    override fun dispose() {
        savedProductsState.favoritesSearchState.composeLifecycleOwner = null
        savedProductsState.favoritesSearchState.stopFavoritesSearchDelay()
    }
}
