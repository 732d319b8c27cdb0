/*
 * Turns one page of a user's saved items into a WishListMainDelta of linked Wish and Product
 * objects, ready for the wish list UI. The repository page is hydrated by fetching products by id,
 * then product details, then pairing each product with its saved item and sorting. On the
 * signed-in user's first page, an empty list or an empty hydration result switches to the v3
 * wishes endpoint instead. Hydration blocks on its network calls inside Single.fromCallable, and
 * both the lists and fallback paths are subscribed on the io scheduler. List entries and products
 * are matched through savedItemLookupKey, so id case and surrounding spaces don't matter.
 */
package com.cyrorio.liketoknowit.consumerlists

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.consumerlists.api.SavedItemDto
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.wishcollection.api.ApiRequestPriceData
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import models.ProductDetails
import timber.log.Timber

/**
 * Loads saved products from consumer lists, then hydrates them through the products API and
 * product details so they render like v3 wishes; falls back to v3 wishes when lists yield nothing.
 */
class ConsumerListsSavedProductsLoader(
    private val consumerListsRepository: ConsumerListsRepository = ConsumerListsRepository(),
) {

    /**
     * @param includePriceHistory When true, the v3 fallback requests price data with product details.
     */
    fun fetchSavedProducts(
        userId: String? = null,
        cursor: String? = null,
        sortBy: FavoriteProductsSortBy = FavoriteProductsSortBy.DATE_DESCENDING,
        pageSize: Int = 20,
        includePriceHistory: Boolean = false,
    ): Single<WishListMainDelta> {
        // With no userId and this sort, the lists API is skipped entirely and v3 wishes are served
        // directly.
        if (userId.isNullOrBlank() && sortBy == FavoriteProductsSortBy.DATE_UPDATED_DESCENDING) {
            return fetchLegacyV3Wishes(cursor, sortBy, includePriceHistory)
                .subscribeOn(Schedulers.io())
        }
        return consumerListsRepository.getItemsForUser(
            userId,
            "E_PRODUCT",
            pageSize,
            cursor,
        )
            .doOnSuccess { listPage ->
                Timber.d(
                    "ConsumerListsSavedProductsLoader: lists returned ${listPage.items.size} product items (hasMore=${listPage.hasMore})",
                )
            }
            .flatMap { listPage ->
                if (listPage.items.isNotEmpty()) {
                    // hydrateProductsPage turns failures into an empty delta, so a hydration error
                    // also reaches the fallback check below as "no wishes".
                    hydrateProductsPage(
                        listPage,
                        sortBy,
                    ).flatMap { delta ->
                        if (shouldFallbackToLegacyWishes(userId, cursor, listPage.items.size, delta)) {
                            Timber.d(
                                "ConsumerListsSavedProductsLoader: lists had ${listPage.items.size} items but hydration empty, falling back to v3 wishes",
                            )
                            fetchLegacyV3Wishes(cursor, sortBy, includePriceHistory)
                        } else {
                            Single.just(delta)
                        }
                    }
                } else if (cursor.isNullOrBlank() && userId.isNullOrBlank()) {
                    // Only the first page of the signed-in user's own list falls back; later pages
                    // and other users' lists return an empty delta that still carries the paging
                    // token.
                    Timber.d("ConsumerListsSavedProductsLoader: lists empty on first page, falling back to v3 wishes")
                    fetchLegacyV3Wishes(cursor, sortBy, includePriceHistory)
                } else {
                    Single.just(emptyDelta(listPage))
                }
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returns true only for a first page of the signed-in user's own list that had items but
     * hydrated to null or no wishes. For example, userId null, cursor null, 5 items, 0 wishes
     * gives true; the same with any non-blank cursor gives false.
     */
    private fun shouldFallbackToLegacyWishes(
        userId: String?,
        cursor: String?,
        listItemCount: Int,
        hydrated: WishListMainDelta,
    ): Boolean {
        if (userId.isNullOrBlank() && cursor.isNullOrBlank() && listItemCount > 0) {
            return hydrated.wishes.isNullOrEmpty()
        }

        return false
    }

    private fun fetchLegacyV3Wishes(
        cursor: String?,
        sortBy: FavoriteProductsSortBy,
        includePriceHistory: Boolean,
    ): Single<WishListMainDelta> {
        // A missing token becomes an error Single rather than a thrown exception, so subscribers
        // see it through onError.
        val authToken = User.currentUser?.authToken?.authorization
            ?: return Single.error(IllegalStateException("Not authenticated"))
        // First page of SALES_FIRST is requested unpaged and sorted by update time
        val useUpdatedAtSort = ABTest.showBackInStockAndPriceDropAlertPhase2 &&
            cursor.isNullOrEmpty() &&
            sortBy.value == FavoriteProductsSortBy.SALES_FIRST.value

        // Page size is 20 except on the unpaged updated_at request; price data is requested only
        // when includePriceHistory is set, and the sort direction always comes from sortBy.
        // Sideloads are attached before the delta is emitted.
        return ClientFactory.wishV3ApiClientRx.fetchWishesRx(
            authToken,
            if (useUpdatedAtSort) null else 20,
            cursor,
            if (includePriceHistory) {
                ApiRequestPriceData.includeAllWithProductDetails
            } else {
                null
            },
            if (useUpdatedAtSort) "updated_at" else sortBy.value,
            sortBy.ascDesc.value,
            null,
        ).doOnSuccess { delta -> WishListMainDelta.attachV3Sideloads(delta) }
    }

    internal fun hydrateProductsPage(
        page: ConsumerListsRepository.PaginatedSavedItems,
        sortBy: FavoriteProductsSortBy,
    ): Single<WishListMainDelta> {
        // When no item has a non-blank entityId, this returns without any network call.
        if (page.items.mapNotNull { it.entityId?.takeIf { id -> id.isNotBlank() } }.isEmpty()) {
            return Single.just(emptyDelta(page))
        }
        // runBlocking bridges the suspend function into Rx and blocks the subscribing thread. Any
        // exception, including the unauthenticated case, is logged and replaced with an empty
        // delta that keeps the page's next token.
        return Single.fromCallable {
            runBlocking {
                hydrateProducts(page, sortBy)
            }
        }.onErrorReturn { e ->
            Timber.e(e, "ConsumerListsSavedProductsLoader: hydrate failed")
            emptyDelta(page)
        }
    }

    private suspend fun hydrateProducts(
        listPage: ConsumerListsRepository.PaginatedSavedItems,
        sortBy: FavoriteProductsSortBy,
    ): WishListMainDelta {
        val orderedIds = listPage.items.mapNotNull { it.entityId?.takeIf { id -> id.isNotBlank() } }
        val authToken = User.currentUser?.authToken?.authorization
            ?: throw IllegalStateException("Not authenticated")
        // blockingGet waits for the products response on the current thread.
        val productsResponse = ClientFactory.productsApiClientRx.fetchProductsRx(authToken, orderedIds.toTypedArray()).blockingGet()
        val products = productsResponse?.products ?: emptyList()
        if (products.isEmpty()) {
            Timber.w(
                "ConsumerListsSavedProductsLoader: products API returned 0 for ${orderedIds.size} ids",
            )
            return emptyDelta(listPage)
        }
        // Product ids are de-duplicated so that products sharing a details id cause only one
        // requested id.
        val productDetailIds = products.mapNotNull { it.productDetailsId }.distinct()
        val productDetailsList = mutableListOf<ProductDetails>()
        if (productDetailIds.isNotEmpty()) {
            // The list is read as soon as this call returns, so only details delivered to the
            // callback by then get attached.
            Product().fetchProductDetails(productDetailIds) { fetchedDetails ->
                productDetailsList.addAll(fetchedDetails)
            }
        }

        // Products whose details id matches nothing in the fetched list end up with null
        // productDetails.
        products.forEach { product ->
            product.productDetails = productDetailsList.find { it.id == product.productDetailsId }
        }

        return buildDelta(listPage, products, sortBy, listPage.items)
    }

    private fun buildDelta(
        listPage: ConsumerListsRepository.PaginatedSavedItems,
        products: List<Product>,
        sortBy: FavoriteProductsSortBy,
        savedItems: List<SavedItemDto>,
    ): WishListMainDelta {
        // With duplicate normalized entity ids, associateBy keeps the last saved item.
        val savedItemsByEntityId = savedItems.associateBy { savedItemLookupKey(it.entityId) }
        val orderedProducts = orderedProductsFromSavedItems(savedItems, products)
        val wishes = orderedProducts.map { product ->
            val savedItem = savedItemsByEntityId[savedItemLookupKey(product.id)]
            val wish = Wish().apply {
                productId = product.id.orEmpty()
                // Falls back to the product id when the saved item is missing or its entityId is
                // blank.
                id = savedItem?.entityId?.takeIf { it.isNotBlank() } ?: product.id.orEmpty()
                productDetailsId = product.productDetailsId
                ltkId = product.ltkId?.takeIf { it.isNotBlank() }
                // Both the wished and updated dates come from the saved item's createdAt, so the
                // two are equal.
                dateWishedFor = savedItem?.createdAt
                dateWishUpdated = savedItem?.createdAt
                removed = false
            }
            // The two-way link lets later code move from either object to the other.
            product.wish = wish
            wish.product = product
            wish
        }

        val orderedWishes = sortSavedProductWishes(wishes, sortBy)

        val delta = WishListMainDelta()
        delta.wishes = orderedWishes.toMutableList()
        // Products are taken from the sorted wishes, so delta.products keeps the same order as
        // delta.wishes.
        delta.products = orderedWishes.mapNotNull { it.product }.toMutableList()
        delta.meta = Meta().apply {
            // The next token is passed on only while the page reports more items.
            next = if (listPage.hasMore) listPage.nextPageToken else null
        }
        return delta
    }

    private fun productIdsInOrder(items: List<SavedItemDto>): List<String> =
        items.mapNotNull { it.entityId?.takeIf { id -> id.isNotBlank() } }

    /**
     * Order UI products to match the saved list items. If list entity ids do not line up with
     * the products API ids (both map to [Product.id]), keep API order instead of dropping every row.
     */
    private fun orderedProductsFromSavedItems(
        savedItems: List<SavedItemDto>,
        products: List<Product>,
    ): List<Product> {
        if (products.isEmpty()) {
            return emptyList()
        }
        val byId = products.associateBy { savedItemLookupKey(it.id) }
        // Ids that match no product are dropped, and a repeated id yields the same product twice.
        // For example, list ids ["A", "x"] against product ids ["a"] give [product a].
        val fromListOrder = productIdsInOrder(savedItems).mapNotNull { byId[savedItemLookupKey(it)] }
        return when {
            fromListOrder.isNotEmpty() -> fromListOrder
            // Nothing matched even though the list had ids, so the products come back unordered
            // instead of the page turning up empty.
            savedItems.isNotEmpty() -> {
                Timber.w(
                    "ConsumerListsSavedProductsLoader: list entity_ids did not match products API ids; using API order",
                )
                products
            }
            else -> products
        }
    }

    private fun emptyDelta(listPage: ConsumerListsRepository.PaginatedSavedItems): WishListMainDelta =
        WishListMainDelta().apply {
            // wishes is set to an empty list rather than null, while products is left unset.
            wishes = ArrayList()
            meta = Meta().apply {
                next = if (listPage.hasMore) listPage.nextPageToken else null
            }
        }

    companion object {
        /**
         * For example, " AbC " becomes "abc", and a null id becomes an empty key.
         */
        internal fun savedItemLookupKey(id: String?): String =
            id?.trim()?.lowercase().orEmpty()
    }
}
