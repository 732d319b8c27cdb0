/*
 * Sets the Favorites badge to the total of back-in-stock and price-dropped products, treating null
 * counts as 0.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.WishCountResponse
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData

/**
 * Updates the Favorites Badge data for the product count
 */
fun updateFavoritesBadge(wishCountResponse: WishCountResponse) {
    val numberOfItems = (wishCountResponse.wishCounts?.backInStock ?: 0) +
        (wishCountResponse.wishCounts?.priceDropped ?: 0)
    // Clearing first leaves a single entry holding the total as text, so 3 and 2 give "5".
    FavoritesBadgeData.clearProducts()
    FavoritesBadgeData.addProduct(numberOfItems.toString())
}
