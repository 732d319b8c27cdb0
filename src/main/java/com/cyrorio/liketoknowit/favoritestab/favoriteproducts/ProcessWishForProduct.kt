/*
 * Prepares one wish for display and merges it into the UI. Product details are fetched first, but
 * only when needsProductDetailsHydration reports that they are needed.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.model.Wish

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FavoriteProductsViewModel.processWishForProduct(
    embeddedProduct: Product,
    wishToProcess: Wish,
    runWhenDone: () -> Unit
) {
    if (FavoriteProductsViewModel.needsProductDetailsHydration(embeddedProduct)) {
        // The detail fetch runs on the IO dispatcher, and the steps below wait until it returns.
        withContext(Dispatchers.IO) { embeddedProduct.getProductDetails(true) }
    }
    ensureWishDisplayable(embeddedProduct, wishToProcess)
    val displayWishes = finalizeWishesForDisplay(listOf(wishToProcess))
    updateUi(displayWishes, clearData = false, mergeIntoList = true)
    runWhenDone()
}
