/*
 * Orders elements by Wish.ranking through compareValues, and each element must be a Wish.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.cyrorio.liketoknowit.wishcollection.model.Wish

class WishRankingComparator<T> : Comparator<T> {
    override fun compare(wish1: T, wish2: T): Int = compareValues((wish1 as Wish).ranking, (wish2 as Wish).ranking)
}
