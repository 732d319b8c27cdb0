/*
 * Both are singletons, so every injection receives the same instance for the lifetime of the Koin
 * container. LtksRepository and WishListFetcher must be registered in another loaded module.
 */
package com.cyrorio.liketoknowit.favoritestab.di

import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel
import com.cyrorio.liketoknowit.favoritestab.repository.FavoritesRepository
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import org.koin.dsl.module

/**
 * The favorites tab: the saved products, shared by the tab and the search over them.
 */
val favoritesModule = module {
    single { FavoritesRepository() }
    single { FavoriteProductsViewModel(get<FavoritesRepository>(), get<LtksRepository>(), get<WishListFetcher>()) }
}
