/*
 * Marks products as saved by fetching their wishes through WishListFetcher and attaching each wish
 * to its product in place, and separately maps fetched wishes to models.Wish. Both functions
 * suspend on the fetcher's Rx result.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import com.cyrorio.liketoknowit.discover.model.Product

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.await

import timber.log.Timber

/**
 * Fetches the viewer's saved wishes for the given products in chunks of 50 and attaches each
 * matching wish to its product, so products the user already saved show as saved.
 */
suspend fun WishListFetcher.hydrateSavedWishStateForProducts(products: Collection<Product>) {
    // Products with a blank id are dropped, and when two ids share a normalized key, associateBy
    // keeps the later product.
    val keyed = products
        .filter { it.id.isNotBlank() }
        .associateBy { it.id.normalizedSavedEntityKey() }
    if (keyed.isEmpty()) return
    withContext(Dispatchers.IO) {
        val ids = keyed.values.map { it.id }.distinct()
        ids.chunked(50).forEach { chunk ->
            try {
                // A null source or result skips only this chunk.
                val savedWishes = fetchWishForProductsRx(chunk.toTypedArray())?.await() ?: return@forEach
                savedWishes.wishes.orEmpty().forEach { wish ->
                    val product = keyed[wish.productId.normalizedSavedEntityKey()] ?: return@forEach
                    // Sets the wish's product id to the product's own id, so the two match exactly
                    // rather than only after normalization.
                    wish.productId = product.id
                    product.wish = wish
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation still stops the loop. Any other failure is only
                // logged, and later chunks still run.
                throw e
            } catch (e: Exception) {
                Timber.w(e, "hydrateSavedWishStateForProducts failed chunkSize=${chunk.size}")
            }
        }
    }
}

suspend fun WishListFetcher.fetchKmmWishesForProductIds(productIds: List<String>): List<models.Wish> =
    if (productIds.isEmpty()) {
        emptyList()
    } else {
        fetchWishForProductsRx(productIds.toTypedArray())?.await()?.wishes?.map {
            models.Wish(id = it.id, productId = it.productId, dateWishedFor = it.dateWishedFor)
        } ?: emptyList()
    }
