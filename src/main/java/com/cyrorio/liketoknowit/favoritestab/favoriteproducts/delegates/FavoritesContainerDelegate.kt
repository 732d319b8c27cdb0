/*
 * Pages name themselves by the integer whoAmI, or who, when asking the container to select, fetch
 * or scroll; implementing showSortButton is optional.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates

/**
 * The favorites container (products, posts, lists tabs) as its pages see it.
 */
interface FavoritesContainerDelegate {
    fun selectPage(whoAmI: Int)
    fun initiateFetch(whoAmI: Int)
    fun setCurrentItem(who: Int, smoothScroll: Boolean)

    /** Shows the sort button over the page [whoAmI]. */
    fun showSortButton(whoAmI: Int) {}
}
