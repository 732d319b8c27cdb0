/*
 * The sort sheet writes sortBy first, then calls fetchData when no query is shown, or
 * fetchSearchData with the query.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates

import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy

/**
 * A list of saved products that the search pill sorts and searches.
 */
interface SortByDelegate {
    var sortBy: FavoriteProductsSortBy

    fun fetchData(isRefreshing: Boolean, runWhenDone: () -> Unit = {})

    fun fetchSearchData(searchterm: String, isRefreshing: Boolean)
}
