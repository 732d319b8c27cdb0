/*
 * Loads one page of a list's products in the wish-list response shape and pages through them with
 * cursors. On the first page it asks the wish_collection endpoint first and returns that result
 * when it has wishes. Otherwise it resolves the list's saved items from the lists service, or
 * failing that from catalog preview ids. It caches those items in companion maps that every
 * instance shares, slices them by numeric offset, hydrates the slice through savedProductsLoader
 * and adds content ids. Failures of the list, user-lists and wish_collection calls become empty
 * results, so the chain falls through to the next source instead of erroring. Cached items stay
 * until invalidateListCache runs or a resolve comes back empty.
 */
package com.cyrorio.liketoknowit.consumerlists

import com.cyrorio.liketoknowit.consumerlists.api.SavedItemDto
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishList
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

/**
 * Each catalog preview id becomes a saved item typed "E_PRODUCT", so catalog fallbacks use the
 * same hydration path as list-service items; order and duplicates are kept.
 */
internal fun List<String>.toSavedProductItems(): List<SavedItemDto> =
    map { SavedItemDto("E_PRODUCT", it) }

/**
 * List-detail loader for the lists service.
 *
 * Exposes a single paged fetch that returns [ApiResponseWishList], the same shape
 * the legacy wish-collection pipeline produces.
 *
 * Pagination model:
 *   - The list-service items are resolved once per list and cached.
 *   - They are sliced client-side into pages using numeric offset cursors.
 *
 * Cursor encoding:
 *   - `null` cursor         -> first page (offset 0)
 *   - numeric cursor "20"   -> next page (offset 20)
 *   - non-numeric cursor    -> legacy wish_collection pagination (see [isLegacyWishCollectionCursor])
 */
class ConsumerListsListDetailLoader(
    private val consumerListsRepository: ConsumerListsRepository = ConsumerListsRepository(),
    private val savedProductsLoader: ConsumerListsSavedProductsLoader = ConsumerListsSavedProductsLoader(),
) {

    /**
     * Routes by cursor. A non-numeric cursor such as "abc" goes to wish_collection paging. A null
     * or blank cursor is offset 0, which probes wish_collection before the list service. A numeric
     * cursor such as "20" goes straight to the list service at offset 20.
     */
    fun fetchListProducts(
        listId: String,
        cursor: String? = null,
        limit: Int = 20,
        sortBy: FavoriteProductsSortBy = FavoriteProductsSortBy.DATE_DESCENDING,
    ): Single<ApiResponseWishList> {
        // A limit of 0 or -5 becomes 20, so a page is never requested with a non-positive size.
        val normalizedLimit = if (limit <= 0) 20 else limit

        // A cursor of this kind can only have come from a wish_collection response, so paging
        // stays on that source and never mixes with offset cursors.
        if (isLegacyWishCollectionCursor(cursor)) {
            return fetchLegacyWishCollectionWishes(listId, cursor, normalizedLimit)
                .subscribeOn(Schedulers.io())
        }

        // Both null and blank cursors parse to no number and fall back to offset 0.
        val startIndex = cursor?.toIntOrNull() ?: 0

        // First page: probe legacy wish_collection first and use it when it has wishes.
        if (startIndex == 0) {
            return fetchLegacyWishCollectionWishes(listId, cursor, normalizedLimit)
                .flatMap { legacy ->
                    val legacyWishes = legacy.wishes ?: emptyList()
                    // An empty wish list counts as "no wishes", and so does the empty response
                    // produced by a missing token or a failed call; in either case the list
                    // service is tried.
                    if (legacyWishes.isNotEmpty()) {
                        Timber.d(
                            "ConsumerListsListDetailLoader: using legacy wish_collection as primary listId=%s wishes=%d",
                            listId,
                            legacyWishes.size,
                        )
                        Single.just(legacy)
                    } else {
                        // Legacy empty on page 1 — try list-service savedItems / preview catalog.
                        fetchFromListService(listId, cursor, normalizedLimit, sortBy, startIndex)
                    }
                }
                .subscribeOn(Schedulers.io())
        }

        // Later numeric pages skip the wish_collection probe because offset cursors belong only to
        // the list-service slicing.
        return fetchFromListService(listId, cursor, normalizedLimit, sortBy, startIndex)
            .subscribeOn(Schedulers.io())
    }

    private fun fetchFromListService(
        listId: String,
        cursor: String?,
        normalizedLimit: Int,
        sortBy: FavoriteProductsSortBy,
        startIndex: Int,
    ): Single<ApiResponseWishList> {
        return resolveProductItems(listId)
            .flatMap { allProductItems ->
                Timber.d(
                    "ConsumerListsListDetailLoader.fetchListProducts: listId=%s totalProductItems=%d offset=%d",
                    listId,
                    allProductItems.size,
                    startIndex,
                )
                // Example: 45 cached items, offset 20 and limit 20 give 20 items, nextStart 40 and
                // hasMore true. Offset 40 gives 5 items, nextStart 45 and hasMore false.
                val pageItems = allProductItems.drop(startIndex).take(normalizedLimit)
                val nextStart = startIndex + pageItems.size
                val hasMore = nextStart < allProductItems.size

                // Three outcomes: a non-empty slice is hydrated; an empty slice at offset 0 means
                // nothing resolved at all, so wish_collection is used; an empty slice past offset
                // 0 ends paging with an empty response.
                if (pageItems.isNotEmpty()) {
                    hydratePage(listId, pageItems, hasMore, nextStart, startIndex, sortBy, cursor)
                } else if (startIndex == 0) {
                    Timber.d(
                        "ConsumerListsListDetailLoader: no list-service products for %s, trying legacy wish_collection",
                        listId,
                    )
                    fetchLegacyWishCollectionWishes(listId, cursor, normalizedLimit)
                } else {
                    Single.just(emptyApiResponse())
                }
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Drops the cached items, the cached count and the content-id enrichment for the list, so the
     * next fetch resolves from the network again. Pending catalog preview ids are left untouched.
     */
    fun invalidateListCache(listId: String) {
        productItemsByListId.remove(listId)
        displayedProductCountByListId.remove(listId)
        WishlistContentIdEnrichment.invalidate(listId)
    }

    private fun hydratePage(
        listId: String,
        pageItems: List<SavedItemDto>,
        hasMore: Boolean,
        nextStart: Int,
        startIndex: Int,
        sortBy: FavoriteProductsSortBy,
        cursor: String?,
    ): Single<ApiResponseWishList> {
        // Once there are no more items the next-page token is the empty string, not null.
        val pagedItems = ConsumerListsRepository.PaginatedSavedItems(
            items = pageItems,
            nextPageToken = if (hasMore) nextStart.toString() else "",
            hasMore = hasMore,
        )

        return savedProductsLoader.hydrateProductsPage(pagedItems, sortBy).flatMap { response ->
            val wishes = response.wishes ?: emptyList()
            if (wishes.isNotEmpty()) {
                // Rewraps the enriched wishes with the hydration response's meta, or an empty Meta
                // when that meta is null.
                enrichWishesWithContentIds(listId, wishes.toMutableList(), cursor, pageItems.size.coerceAtLeast(20))
                    .map { enrichedWishes -> ApiResponseWishList(enrichedWishes.toMutableList(), response.meta ?: Meta()) }
            } else if (startIndex == 0) {
                Timber.w(
                    "ConsumerListsListDetailLoader: hydration returned 0 wishes for listId=%s (%d saved item ids), trying legacy",
                    listId,
                    pageItems.size,
                )
                // The cache is cleared first so that a later request resolves again instead of
                // reusing ids that hydrate to nothing.
                invalidateListCache(listId)
                fetchLegacyWishCollectionWishes(listId, cursor, pageItems.size.coerceAtLeast(20))
            } else {
                Timber.w(
                    "ConsumerListsListDetailLoader: hydration returned 0 wishes for listId=%s at offset=%d, skipping legacy fallback",
                    listId,
                    startIndex,
                )
                // A later page that hydrates to nothing still carries the next cursor, so the
                // caller can move past that slice. Example: at offset 20 with nextStart 40 and
                // more items left, meta.next is "40".
                Single.just(
                    ApiResponseWishList(
                        wishes = mutableListOf(),
                        meta = Meta().apply { this.next = if (hasMore) nextStart.toString() else "" },
                    ),
                )
            }
        }
    }

    /**
     * Returns the cached items when present. Otherwise it tries the list service, then the catalog
     * fallback. Only a non-empty result is cached, together with its count from
     * countUniqueProductItems; an empty result clears both maps, so the next call tries the
     * network again.
     */
    private fun resolveProductItems(listId: String): Single<List<SavedItemDto>> {
        val cached = productItemsByListId[listId]
        if (cached != null) {
            Timber.d(
                "ConsumerListsListDetailLoader: cache hit listId=%s count=%d",
                listId,
                cached.size,
            )
            return Single.just(cached)
        }

        return productItemsFromListService(listId)
            .flatMap { listServiceItems ->
                if (listServiceItems.isNotEmpty()) {
                    Single.just(listServiceItems)
                } else {
                    productItemsFromCatalogFallback(listId)
                }
            }
            .map { resolvedItems ->
                if (resolvedItems.isNotEmpty()) {
                    productItemsByListId[listId] = resolvedItems
                    cacheDisplayedProductCount(listId, countUniqueProductItems(resolvedItems))
                } else {
                    productItemsByListId.remove(listId)
                    displayedProductCountByListId.remove(listId)
                }
                resolvedItems
            }
    }

    /**
     * Reads the list's product items through resolvedProductItems. A getList error is logged and
     * becomes an empty list, which makes resolveProductItems try the catalog fallback.
     */
    private fun productItemsFromListService(listId: String): Single<List<SavedItemDto>> =
        consumerListsRepository.getList(listId)
            .map { response ->
                val resolved = response.resolvedProductItems()
                Timber.d(
                    "ConsumerListsListDetailLoader.getList: listId=%s productItems=%d rawItems=%d previewItems=%d usedPreviewFallback=%s",
                    listId,
                    resolved.size,
                    response.items.orEmpty().size,
                    response.list?.previewItems.orEmpty().size,
                    response.items.orEmpty().isEmpty() && resolved.isNotEmpty(),
                )
                resolved
            }
            .onErrorReturn { throwable ->
                Timber.w(throwable, "ConsumerListsListDetailLoader.getList failed listId=%s", listId)
                emptyList()
            }

    private fun productItemsFromCatalogFallback(listId: String): Single<List<SavedItemDto>> {
        // remove consumes the registered ids, so they are used at most once, even if hydration
        // fails afterwards.
        val navigationPreviewIds = catalogPreviewProductIdsByListId.remove(listId).orEmpty()
        if (navigationPreviewIds.isNotEmpty()) {
            Timber.d(
                "ConsumerListsListDetailLoader: using navigation catalog preview ids listId=%s count=%d",
                listId,
                navigationPreviewIds.size,
            )
            return Single.just(navigationPreviewIds.toSavedProductItems())
        }

        // With no signed-in user, or a blank user id, the fallback yields no items.
        val userId = User.getCurrentUser()?.userId?.takeIf { it.isNotBlank() }
            ?: return Single.just(emptyList())

        return consumerListsRepository.getListsForUser(userId)
            .map { collections ->
                val collection = collections.firstOrNull { it.id == listId }
                val previewIds = collection?.catalogPreviewProductIds.orEmpty()
                Timber.d(
                    "ConsumerListsListDetailLoader: catalog fallback listId=%s previewIds=%d",
                    listId,
                    previewIds.size,
                )
                previewIds.toSavedProductItems()
            }
            .onErrorReturn { throwable ->
                Timber.w(throwable, "ConsumerListsListDetailLoader: catalog fallback failed listId=%s", listId)
                emptyList()
            }
    }

    private fun enrichWishesWithContentIds(
        listId: String,
        wishes: MutableList<Wish>,
        cursor: String?,
        limit: Int,
    ): Single<List<Wish>> {
        // Without an authorization token the wishes are returned unenriched.
        val authorization = User.getCurrentUser()?.authToken?.authorization
            ?: return Single.just(wishes)

        return WishlistContentIdEnrichment.enrichWishesWithContentIds(
            listId = listId,
            wishes = wishes,
            token = authorization,
        )
    }

    private fun fetchLegacyWishCollectionWishes(
        listId: String,
        cursor: String?,
        limit: Int,
    ): Single<ApiResponseWishList> {
        // With no token the result is the same empty response as a failed call, which the callers
        // treat as "no wishes".
        val authorization = User.getCurrentUser()?.authToken?.authorization
            ?: return Single.just(emptyApiResponse())

        val normalizedLimit = if (limit <= 0) 20 else limit
        // A blank cursor is sent as null, which requests the first wish_collection page.
        val normalizedCursor = cursor?.takeIf { it.isNotBlank() }

        return ClientFactory.wishCollectionsApiClientRx
            .getWishCollectionWishesRx(
                token = authorization,
                wishCollectionId = listId,
                limit = normalizedLimit,
                cursor = normalizedCursor,
            )
            .doOnSuccess { response ->
                Timber.d(
                    "ConsumerListsListDetailLoader: legacy wish_collection listId=%s wishes=%d",
                    listId,
                    response.wishes?.size ?: 0,
                )
            }
            .onErrorReturn { throwable ->
                Timber.w(throwable, "ConsumerListsListDetailLoader: legacy wish_collection failed listId=%s", listId)
                emptyApiResponse()
            }
    }

    private fun emptyApiResponse(): ApiResponseWishList = ApiResponseWishList(mutableListOf(), Meta())

    /**
     * These maps are static, so every loader instance in the process shares the same caches and
     * the same pending preview ids.
     */
    companion object {
        /** In-memory cache of resolved list-service items per list. */
        private val productItemsByListId = ConcurrentHashMap<String, List<SavedItemDto>>()

        /**
         * Product count per list, cached from the resolved items.
         */
        private val displayedProductCountByListId = ConcurrentHashMap<String, Int>()

        /** One-shot bridge from catalog navigation to the next list-detail fetch (not durable). */
        private val catalogPreviewProductIdsByListId =
            ConcurrentHashMap<String, List<String>>()

        // null, "" and "  " give false, "40" gives false, and "abc" gives true.
        internal fun isLegacyWishCollectionCursor(cursor: String?): Boolean =
            !cursor.isNullOrBlank() && cursor.toIntOrNull() == null

        /** Cached product count for [listId], or null when unknown. */
        fun displayedProductCountFor(listId: String): Int? =
            listId.takeIf { it.isNotBlank() }?.let { displayedProductCountByListId[it] }

        /** Record the product count for [listId]. */
        fun cacheDisplayedProductCount(listId: String, count: Int) {
            // Blank ids and negative counts are ignored and leave any earlier value in place.
            if (listId.isBlank() || count < 0) return
            displayedProductCountByListId[listId] = count
        }

        fun clearDisplayedProductCount(listId: String) {
            if (listId.isBlank()) return
            displayedProductCountByListId.remove(listId)
        }

        internal fun clearDisplayedProductCountForTests(listId: String) {
            clearDisplayedProductCount(listId)
        }

        /**
         * Stores the non-blank, distinct preview product ids for [listId]; they are
         * consumed once by the next catalog fallback for that list.
         */
        fun registerCatalogPreviewProductIds(
            listId: String,
            productIds: List<String>,
        ) {
            // After blank ids are filtered out and duplicates removed, an empty result deletes any
            // earlier entry, so stale ids cannot be consumed later.
            if (listId.isBlank()) return
            val normalized = productIds.filter { it.isNotBlank() }.distinct()
            if (normalized.isEmpty()) {
                catalogPreviewProductIdsByListId.remove(listId)
                return
            }
            catalogPreviewProductIdsByListId[listId] = normalized
        }
    }
}
