/*
 * Converts consumer-list API payloads into wish-collection models and supports searching, sorting
 * and LTK linking of saved-product wishes. Saved items are classed as product or post entries by
 * their entity type string, and product ids are compared through a trimmed, lowercased key. The
 * search path first adds placeholder product details to each wish, then filters by query text,
 * then sorts by timestamp strings. The LTK helpers change wishes in place, filling missing ltk ids
 * from a product-id map built from another wish source.
 */
package com.cyrorio.liketoknowit.consumerlists

import com.cyrorio.liketoknowit.consumerlists.api.ConsumerListDto
import com.cyrorio.liketoknowit.consumerlists.api.GetListResponseDto
import com.cyrorio.liketoknowit.consumerlists.api.SavedItemDto
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.model.Wishes
import models.ProductDetails
import java.util.Locale

/**
 * Gives " AbC " and "abc" the same key "abc"; every product-id map and distinct count here goes
 * through it.
 */
fun productIdLookupKey(productId: String): String = productId.trim().lowercase(Locale.ROOT)

/**
 * A null or blank entity type counts as a product, so untyped items are kept as products rather
 * than dropped.
 */
fun SavedItemDto.isProductItem(): Boolean {
    val entityType = this.entityType
    return entityType.isNullOrBlank() ||
        entityType == "E_PRODUCT" ||
        entityType.equals("PRODUCT", ignoreCase = true) ||
        entityType.equals("E_UNSPECIFIED", ignoreCase = true) ||
        entityType == "0" ||
        entityType == "1"
}

/**
 * Null or blank types never count as posts, so no item is both a product and a post.
 */
fun SavedItemDto.isPostItem(): Boolean {
    val entityType = this.entityType
    return entityType == "E_POST" ||
        entityType.equals("POST", ignoreCase = true) ||
        entityType == "2"
}

fun List<SavedItemDto>.filterProducts(): List<SavedItemDto> {
    return filter(SavedItemDto::isProductItem)
}

fun List<SavedItemDto>.filterPosts(): List<SavedItemDto> {
    return filter(SavedItemDto::isPostItem)
}

/**
 * Counts distinct product entity ids, ignoring case and surrounding whitespace.
 */
fun countUniqueProductItems(items: List<SavedItemDto>): Int {
    // Items with a null or blank entity id are skipped; e.g. ids "A1", " a1 " and "B2" give a
    // count of 2.
    return items.filterProducts()
        .mapNotNull { item -> item.entityId?.takeIf { it.isNotBlank() }?.let(::productIdLookupKey) }
        .distinct()
        .size
}

/**
 * Product items of the response, falling back to the list's preview items when there are none.
 */
fun GetListResponseDto.resolvedProductItems(): List<SavedItemDto> {
    val fromMainItems = items.orEmpty().filterProducts()
    // The preview list is read only when the main items hold no products at all; main and preview
    // items are never combined.
    if (fromMainItems.isNotEmpty()) return fromMainItems
    val preview = list?.previewItems.orEmpty()
    return preview.filterProducts()
}

fun List<SavedItemDto>.itemsForEntityTypeQuery(
    entityType: String?
): List<SavedItemDto> {
    return when (entityType) {
        "E_PRODUCT" -> this
        "E_POST" -> this
        else -> this
    }
}

fun ConsumerListDto.toWishCollection(): WishCollection {
    val dto = this
    return WishCollection().apply {
        id = dto.id.orEmpty()
        name = dto.name
        serverDisplayName = dto.name
        // A count that is missing or not an integer falls back to the preview size, e.g. "7" gives
        // 7, while "seven" with three preview items gives 3.
        serverWishesCount = dto.count?.toLongOrNull()?.toInt() ?: dto.previewItems.orEmpty().size
        // Keeps at most the first four product entries, then drops those with a blank id, so the
        // result may hold fewer than four.
        catalogPreviewProductIds =
            dto.previewItems.orEmpty().filterProducts()
                .take(4)
                .mapNotNull { item -> item.entityId?.takeIf { it.isNotBlank() } }
    }
}

fun Wish.toSearchWishes(): Wishes {
    // For the details id the nested product's value wins, while for the retailer id the wish's own
    // value wins.
    val resolvedProductDetailsId = product?.productDetailsId ?: productDetailsId
    val resolvedRetailerId = retailerId ?: product?.retailerId
    return Wishes(
        id,
        null,
        null,
        productId,
        resolvedProductDetailsId,
        resolvedRetailerId,
        null,
        dateWishedFor,
        dateWishUpdated,
        pricePercentChange,
        ranking
    )
}

/**
 * Fills in minimal product details from the retailer display name so the wish can be searched.
 */
fun prepareWishForSavedProductSearch(wish: Wish) {
    val product = wish.product ?: return
    // Existing details are never overwritten; a wish without a product or with a blank retailer
    // name is left unchanged.
    if (product.productDetails == null) {
        val retailerDisplayName = product.retailerDisplayName?.takeIf { it.isNotBlank() }
        if (retailerDisplayName != null) {
            product.productDetails = ProductDetails().apply {
                name = retailerDisplayName
                advertiserName = retailerDisplayName
                price = 0.0
                localPrice = 0.0
            }
            wish.product = product
        }
    }
}

/**
 * Filters wishes to match a product search query and applies the requested sort order.
 */
fun filterSavedProductWishes(
    wishes: List<Wish>,
    query: String,
    sortBy: FavoriteProductsSortBy
): List<Wish> {
    // Changes the passed wishes in place, so callers see the added placeholder details afterwards.
    wishes.forEach(::prepareWishForSavedProductSearch)
    // A blank query matches nothing, so the result is then an empty list rather than all wishes.
    val matching = wishes.filter { matchesSavedProductSearchQuery(it, query) }
    return sortSavedProductWishes(matching, sortBy)
}

/** Sorts wishes by date; other sort orders leave the list unchanged. */
fun sortSavedProductWishes(
    wishes: List<Wish>,
    sortBy: FavoriteProductsSortBy
): List<Wish> {
    return when (sortBy) {
        // Timestamps are compared as strings, and a missing date becomes the empty string, which
        // sorts ahead of every dated wish in ascending order.
        FavoriteProductsSortBy.DATE -> wishes.sortedBy { savedProductSortKey(it.dateWishedFor) }
        FavoriteProductsSortBy.DATE_DESCENDING -> wishes.sortedByDescending {
            savedProductSortKey(it.dateWishedFor)
        }
        FavoriteProductsSortBy.DATE_UPDATED_DESCENDING -> wishes.sortedByDescending {
            // A wish with no update date is ordered by its wished-for date instead.
            savedProductSortKey(it.dateWishUpdated, it.dateWishedFor)
        }
        else -> wishes
    }
}

/**
 * Returns the first non-blank argument, or the empty string when every one is null or blank.
 */
private fun savedProductSortKey(vararg timestamps: String?): String {
    return timestamps.firstOrNull { !it.isNullOrBlank() }.orEmpty()
}

/**
 * Links each wish to its LTK from the delta's sideloaded LTKs, matching by LTK id or, failing that,
 * by product id.
 */
fun attachWishlistPostSideloads(
    wishes: List<Wish>,
    delta: WishListMainDelta
) {
    if (wishes.isEmpty()) return
    // Nothing is changed when either the wishes or these sideloaded LTKs are empty.
    val ltksWithPublisher = delta.getLtksWithPublisher(false)
    if (ltksWithPublisher.isEmpty()) return

    // When two delta wishes share a product key, toMap keeps the later one's ltk id.
    val productIdToLtkId =
        delta.wishes.orEmpty()
            .mapNotNull { wish ->
                val productId = wish.productId.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val ltkId = wish.ltkId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                productIdLookupKey(productId) to ltkId
            }
            .toMap()

    wishes.forEach { wish ->
        if (wish.ltkId.isNullOrBlank()) {
            // An ltk id already on the wish is kept; the map only fills blank ones.
            productIdToLtkId[productIdLookupKey(wish.productId)]?.let { wish.ltkId = it }
        }
        // Wishes still without an ltk id after the lookup are skipped entirely.
        val resolvedLtkId = wish.ltkId?.takeIf { it.isNotBlank() } ?: return@forEach
        // Tries a case-insensitive LTK id match first; failing that, takes the first LTK listing a
        // product whose id equals the wish's product id ignoring case, without trimming.
        val ltkWithPublisher =
            ltksWithPublisher.find { it.ltk.id.equals(resolvedLtkId, ignoreCase = true) }
                ?: ltksWithPublisher.find { ltkPublisher ->
                    ltkPublisher.products?.any { it.id.equals(wish.productId, ignoreCase = true) } == true
                }
        if (ltkWithPublisher != null) {
            wish.ltkWithPublisher = ltkWithPublisher
            // The product's own ltk id is set only when null; an existing value is kept.
            wish.product?.ltkId = wish.product?.ltkId ?: wish.ltkId
        }
    }
}

/**
 * Copies LTK ids from [contentIdSource] onto wishes lacking one, matched by product id.
 */
fun mergeWishContentIds(
    wishes: List<Wish>,
    contentIdSource: List<Wish>
) {
    if (wishes.isEmpty() || contentIdSource.isEmpty()) return

    val productIdToLtkId =
        contentIdSource.mapNotNull { wish ->
            val productId = wish.productId.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val ltkId = wish.ltkId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            productIdLookupKey(productId) to ltkId
        }.toMap()

    wishes.forEach { wish ->
        if (wish.ltkId.isNullOrBlank()) {
            // Same fill rule as the sideload path: only a blank wish ltk id is replaced.
            productIdToLtkId[productIdLookupKey(wish.productId)]?.let { wish.ltkId = it }
        }
        // A blank product ltk id is replaced too, and may be set to null when the wish still has
        // none.
        wish.product?.let { product ->
            if (product.ltkId.isNullOrBlank()) {
                product.ltkId = wish.ltkId
            }
        }
    }
}

fun matchesSavedProductSearchQuery(
    wish: Wish,
    query: String
): Boolean {
    // A blank query never matches, which is why the filtering path returns nothing for it.
    if (query.isBlank()) return false
    // Repeats the preparation so a product known only by retailer name can match on its
    // placeholder name.
    prepareWishForSavedProductSearch(wish)
    // Matching is a case-insensitive substring test with the query untrimmed, e.g. "dress" matches
    // retailer "Dress Shop" but " dress" needs the leading space in the text.
    val needle = query.lowercase(Locale.ROOT)
    val product = wish.product
    val productName = product?.productDetails?.name?.lowercase(Locale.ROOT)
    val advertiserName = product?.productDetails?.advertiserName?.lowercase(Locale.ROOT)
    val retailerName = product?.retailerDisplayName?.lowercase(Locale.ROOT)
    val matching = product?.matching?.lowercase(Locale.ROOT)
    return (productName?.contains(needle) == true) ||
        (advertiserName?.contains(needle) == true) ||
        (retailerName?.contains(needle) == true) ||
        (matching?.contains(needle) == true)
}
