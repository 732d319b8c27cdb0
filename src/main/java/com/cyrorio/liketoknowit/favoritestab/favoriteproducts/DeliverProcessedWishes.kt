/*
 * Hands the finished wishes to the public-profile callback if one is given, and otherwise to
 * updateUi with the caller's flags.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.cyrorio.liketoknowit.wishcollection.model.Wish

internal fun FavoriteProductsViewModel.deliverProcessedWishes(
    onPublicProfileWishesReady: ((List<Wish>) -> Unit)?,
    displayWishes: List<Wish>,
    clearData: Boolean,
    mergeIntoList: Boolean,
    runWhenDone: () -> Unit
) {
    if (onPublicProfileWishesReady != null) {
        onPublicProfileWishesReady(displayWishes)
    } else {
        updateUi(displayWishes, clearData = clearData, mergeIntoList = mergeIntoList)
    }
    // Runs after either branch, so completion is signalled once in both cases.
    runWhenDone()
}
