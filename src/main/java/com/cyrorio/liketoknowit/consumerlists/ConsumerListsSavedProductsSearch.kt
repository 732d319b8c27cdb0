package com.cyrorio.liketoknowit.consumerlists

import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Searches saved product wishes by query, loading every page of saved products
 * when no cached list is supplied.
 */
class ConsumerListsSavedProductsSearch(
    private val savedProductsLoader: ConsumerListsSavedProductsLoader = ConsumerListsSavedProductsLoader(),
) {

    fun searchSavedProductWishes(
        query: String,
        sortBy: FavoriteProductsSortBy,
        cachedWishes: List<Wish>? = null,
    ): Single<List<Wish>> {
        // A blank query matches nothing and makes no network call.
        if (query.isBlank()) return Single.just(emptyList())

        // An empty cached list is treated as absent, so the full list is fetched again rather than
        // filtering nothing.
        val fullListSource = cachedWishes?.takeIf { it.isNotEmpty() }?.let { Single.just(it) }
            ?: fetchAllSavedProductWishes(sortBy)

        return fullListSource
            .map { wishes -> filterSavedProductWishes(wishes, query, sortBy) }
            .subscribeOn(Schedulers.io())
    }

    /** Pages through the saved-products API until the next cursor is missing or blank (full list for filtering). */
    private fun fetchAllSavedProductWishes(
        sortBy: FavoriteProductsSortBy,
        cursor: String? = null,
        accumulated: List<Wish> = emptyList(),
    ): Single<List<Wish>> {
        return savedProductsLoader
            .fetchSavedProducts(
                cursor = cursor,
                sortBy = sortBy,
                pageSize = 20,
            )
            .flatMap { response ->
                val merged = accumulated + (response.wishes ?: emptyList())
                // A blank cursor counts as the last page, so an empty string never triggers
                // another request.
                val next = response.meta?.next?.takeIf { it.isNotBlank() }
                if (next != null) {
                    // Each page recurses with the merged list, so pages stay in server order and
                    // one failed page fails the whole search.
                    fetchAllSavedProductWishes(sortBy, next, merged)
                } else {
                    Single.just(merged)
                }
            }
    }
}
