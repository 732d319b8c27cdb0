/*
 * Fills blank ltkId values on one list's wishes, mutating the Wish objects in place rather than
 * returning copies. The legacy collection is paged in once per listId, turned into a
 * product-key-to-ltkId map, and kept in a shared ConcurrentHashMap until invalidate drops that
 * entry. Only when some wish is still blank after that map is applied is the wishlist API queried
 * with every distinct product id. Failures at either stage are logged and swallowed, so the
 * returned Single emits the wishes with whatever ids were filled.
 */
package com.cyrorio.liketoknowit.consumerlists

import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

/**
 * Fills in missing [Wish.ltkId] values using the legacy collection product map,
 * then the wishlist API for wishes that are still missing one.
 */
object WishlistContentIdEnrichment {

    /** listId -> product lookup key -> collection (legacy) wish ltk id */
    private val legacyContentIdByProductByListId = ConcurrentHashMap<String, Map<String, String>>()

    /**
     * Call this after a list's contents change so the next enrichment rebuilds that list's map
     * instead of reusing it; blank ids are ignored.
     */
    fun invalidate(listId: String) {
        if (listId.isBlank()) return
        legacyContentIdByProductByListId.remove(listId)
    }

    /**
     * Returns the wishes unchanged when none lacks an ltkId; otherwise:
     * 1. Legacy collection map (productId -> ltkId)
     * 2. Wishlist API fetch for wishes still missing ltkId
     */
    fun enrichWishesWithContentIds(
        listId: String,
        wishes: List<Wish>,
        token: String,
    ): Single<List<Wish>> {
        // An empty list, or one where every wish already has a non-blank ltkId, needs no network
        // work.
        if (wishes.isEmpty() || wishes.all { !it.ltkId.isNullOrBlank() }) {
            return Single.just(wishes)
        }

        // Ids of wishes that are already filled are included too; if every product id is blank, no
        // lookup key can match, so the wishes come back as given.
        val productIds = wishes.map { it.productId }.filter { it.isNotBlank() }.distinct()
        if (productIds.isEmpty()) {
            return Single.just(wishes)
        }

        return legacyContentIdMap(listId = listId, token = token)
            .map { map ->
                mergeContentIdsFromMap(wishes, map)
                // The merge mutates the wishes, so this count reflects ids set by the legacy map,
                // e.g. 3/5 if two wishes found no match.
                val filled = wishes.count { !it.ltkId.isNullOrBlank() }
                Timber.d(
                    "WishlistContentIdEnrichment: legacy map listId=%s filled=%d/%d",
                    listId, filled, wishes.size
                )
                wishes
            }
            .flatMap { merged ->
                val stillMissing = merged.any { it.ltkId.isNullOrBlank() }
                if (!stillMissing) {
                    Single.just(merged)
                } else {
                    // This call is skipped entirely when the legacy map filled every wish.
                    ClientFactory.wishlistApiClientRx
                        .fetchWishesRx(token, productIds.toTypedArray())
                        .map { response ->
                            mergeWishContentIds(merged, response.wishes ?: emptyList())
                            attachWishlistPostSideloads(merged, response)
                            val filled = merged.count { !it.ltkId.isNullOrBlank() }
                            Timber.d(
                                "WishlistContentIdEnrichment: wishlist API listId=%s filled=%d/%d",
                                listId, filled, merged.size
                            )
                            merged
                        }
                        .onErrorReturn { error ->
                            Timber.w(error, "WishlistContentIdEnrichment: wishlist API failed")
                            // On API failure, the ids already filled from the legacy map are kept
                            // rather than lost.
                            merged
                        }
                }
            }
            .subscribeOn(Schedulers.io())
    }

    private fun legacyContentIdMap(listId: String, token: String): Single<Map<String, String>> {
        // A cached map, even an empty one, is reused without refetching.
        legacyContentIdByProductByListId[listId]?.let { cached ->
            return Single.just(cached)
        }
        return fetchAllLegacyCollectionWishes(listId = listId, token = token)
            .map { wishes ->
                val map = wishes.mapNotNull { wish ->
                    val productId = wish.productId.takeIf { it.isNotBlank() }
                    // Pairs with a blank product id or ltkId are dropped; with duplicate keys,
                    // toMap keeps the later wish's ltkId.
                    val ltkId = wish.ltkId?.takeIf { it.isNotBlank() }
                    if (productId != null && ltkId != null) {
                        productIdLookupKey(productId) to ltkId
                    } else {
                        null
                    }
                }.toMap()
                // The map is stored only on success; the empty fallback below is not cached, so
                // the next call retries the fetch.
                legacyContentIdByProductByListId[listId] = map
                map
            }
            .onErrorReturn { error ->
                Timber.w(error, "WishlistContentIdEnrichment: legacy map failed listId=%s", listId)
                emptyMap()
            }
    }

    /**
     * One mutable accumulator is passed through every recursive page request, so pages are
     * appended in fetch order.
     */
    private fun fetchAllLegacyCollectionWishes(
        listId: String,
        token: String,
        cursor: String? = null,
        accumulated: MutableList<Wish> = mutableListOf(),
    ): Single<List<Wish>> {
        val perPage = 20.coerceAtLeast(20)
        return ClientFactory.wishCollectionsApiClientRx.getWishCollectionWishesRx(
            token = token,
            wishCollectionId = listId,
            limit = perPage,
            cursor = cursor.takeIf { !it.isNullOrBlank() },
        ).flatMap { response ->
                accumulated.addAll(response.wishes ?: emptyList())
                // A null or blank next cursor ends the paging.
                val next = response.meta?.next?.takeIf { it.isNotBlank() }
                if (next != null) {
                    fetchAllLegacyCollectionWishes(
                        listId = listId,
                        token = token,
                        cursor = next,
                        accumulated = accumulated,
                    )
                } else {
                    // A read-only copy is emitted so the shared accumulator is not exposed.
                    Single.just(accumulated.toList())
                }
            }
    }

    private fun mergeContentIdsFromMap(wishes: List<Wish>, contentIdByProduct: Map<String, String>) {
        // Nothing is merged when the map is empty, which is also what a failed legacy fetch
        // yields.
        if (wishes.isEmpty() || contentIdByProduct.isEmpty()) return
        wishes.forEach { wish ->
            if (wish.ltkId.isNullOrBlank()) {
                // The lookup uses the same productIdLookupKey form as the keys built in
                // legacyContentIdMap.
                val ltkId = contentIdByProduct[productIdLookupKey(wish.productId)]
                if (ltkId != null) {
                    wish.ltkId = ltkId
                }
            }
            // The nested product's blank ltkId is copied from the wish, including for wishes that
            // already had an ltkId before this merge.
            wish.product?.let { product ->
                if (product.ltkId.isNullOrBlank()) {
                    product.ltkId = wish.ltkId
                }
            }
        }
    }

}
