package com.cyrorio.liketoknowit.favoritestab.repository

import com.cyrorio.liketoknowit.app.AbstractRepository
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsSavedProductsLoader
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsSavedProductsSearch
import com.cyrorio.liketoknowit.consumerlists.filterSavedProductWishes
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListItemViewModel
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollection
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The user's saved products and lists, kept by the lists service. Each call answers null when the
 * user is signed out or offline; the answers arrive on the main thread.
 */
class FavoritesRepository(
    private val consumerListsRepository: ConsumerListsRepository = ConsumerListsRepository(),
    private val savedProductsLoader: ConsumerListsSavedProductsLoader = ConsumerListsSavedProductsLoader(consumerListsRepository),
) : AbstractRepository() {

    /** The page of saved products after [next] (null: the first page), with price data. */
    fun fetchFavorites(next: String?, sortBy: FavoriteProductsSortBy): Single<WishListMainDelta>? {
        if (!isLoggedInAndConnected()) return null
        return savedProductsLoader.fetchSavedProducts(cursor = next, sortBy = sortBy, includePriceHistory = true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The saved products among [wishes] (null: all the user's saved products, loaded page by page)
     * that match [searchterm], in [sortBy] order.
     */
    fun fetchSearchFavorites(searchterm: String, sortBy: FavoriteProductsSortBy, wishes: List<Wish>?): Single<List<Wish>>? =
        (wishes?.let { Single.fromCallable { filterSavedProductWishes(it, searchterm, sortBy) } }
            ?: ConsumerListsSavedProductsSearch(savedProductsLoader).searchSavedProductWishes(searchterm, sortBy))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Saves [productId] into the list [listId]. A product the list already holds answers a wish
     * whose id is [AddToListItemViewModel.duplicateStringKey].
     */
    fun addProductToWishCollection(listId: String, productId: String): Single<Wish>? {
        if (!isLoggedInAndConnected()) return null
        return consumerListsRepository.getListsForItem(ENTITY_PRODUCT, productId)
            .flatMap { lists ->
                if (lists.any { it.equals(listId, ignoreCase = true) }) {
                    Single.just(Wish(id = AddToListItemViewModel.duplicateStringKey, productId = productId))
                } else {
                    consumerListsRepository.saveProduct(productId, listId).map { itemId -> Wish(id = itemId, productId = productId) }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** Creates an empty list named [name]. */
    fun createNewList(name: String): Single<ApiResponseWishCollection>? {
        if (!isLoggedInAndConnected()) return null
        return consumerListsRepository.createList(name)
            .map { id -> ApiResponseWishCollection(WishCollection(id = id, name = name, serverDisplayName = name)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** Removes [product] from the user's saved products. */
    fun unWishForProduct(product: Product): Single<Product>? {
        if (!isLoggedInAndConnected()) return null
        return consumerListsRepository.removeProduct(product.id)
            .toSingleDefault(product)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private companion object {
        const val ENTITY_PRODUCT = "E_PRODUCT"
    }
}
