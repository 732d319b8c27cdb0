/*
 * The container is handed to each page through setDelegates.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates

/**
 * A page of the favorites container.
 */
interface IFavoritesFragment {
    fun setDelegates(delegate: FavoritesContainerDelegate)
}
