/*
 * Clears every loading flag once a public-profile wish fetch ends; the wish list itself is left as
 * it is.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

fun FavoriteProductsVM.fetchPublicProfileWishesFinished() {
        isRefresh.value = false
        isFetching = false
        isLoadingMore.value = false

        staticLoaderState.isLoaderVisible.value = false
    }
