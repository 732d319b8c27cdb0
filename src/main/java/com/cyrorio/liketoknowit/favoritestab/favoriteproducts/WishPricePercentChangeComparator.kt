/*
 * Sorts by Wish.pricePercentChange through compareValues, where a null value sorts first. Every
 * compared element must actually be a Wish.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.cyrorio.liketoknowit.wishcollection.model.Wish

class WishPricePercentChangeComparator<T> : Comparator<T> {
    override fun compare(wish1: T, wish2: T): Int = compareValues((wish1 as Wish).pricePercentChange, (wish2 as Wish).pricePercentChange)
}
