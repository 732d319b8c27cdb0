/*
 * Keeps a wish collection's product count and preview product ids in step as products are added or
 * removed, and mirrors each new count into ConsumerListsListDetailLoader's per-list cache, keyed
 * by collection id. Reads prefer that cached count over the collection's own wishesCount. Writes
 * update the collection object first, then the cache, but only when the id is not blank. The
 * preview helpers return null to mean "nothing changed", so callers can skip an update.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.consumerlists.ConsumerListsListDetailLoader
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

/** Extracts the deleted list id, handling [WishCollection] or [String] payloads; null when missing or blank. */
fun resolveDeletedListId(wishWishList: WishCollectionRepository.WishWishList): String? {
    // The payload may be a whole collection or just its id string; any other type yields null
    // here.
    val fromCollection = (wishWishList.wishList as? WishCollection)?.id
    val fromString = wishWishList.wishList as? String
    return (fromCollection ?: fromString)?.takeIf { it.isNotBlank() }
}

/**
 * The cached count wins, then wishesCount, then 0 when both are null.
 */
fun resolveProfileListProductCount(collection: WishCollection): Int =
    ConsumerListsListDetailLoader.displayedProductCountFor(collection.id)
        ?: collection.wishesCount
        ?: 0

/**
 * Returns true only when the count actually changed: a negative value, or a value equal to the
 * current one (for example 3 and 3), leaves everything untouched.
 */
fun applyDisplayedProductCountSync(collection: WishCollection, displayedCount: Int): Boolean {
    if (displayedCount < 0) return false
    if (collection.wishesCount == displayedCount) return false
    collection.wishesCount = displayedCount
    if (collection.id.isNotBlank()) {
        ConsumerListsListDetailLoader.cacheDisplayedProductCount(collection.id, displayedCount)
    }
    return true
}

fun reconcileDisplayedProductCountFromCache(collection: WishCollection): Boolean {
    // With no cached count for this id, the collection is left as it is and false is returned.
    val cached = ConsumerListsListDetailLoader.displayedProductCountFor(collection.id) ?: return false
    return applyDisplayedProductCountSync(collection, cached)
}

fun clearDisplayedProductCountCacheForLists(collections: List<WishCollection>) {
    collections.forEach { collection ->
        ConsumerListsListDetailLoader.clearDisplayedProductCount(collection.id)
    }
}

fun applyProductAddedToWishCollection(
    collection: WishCollection,
    productId: String,
    incrementCount: Boolean,
): List<String> {
    if (incrementCount) {
        // A null count is treated as 0, so the first added product gives 1.
        val newCount = (collection.wishesCount ?: 0) + 1
        collection.wishesCount = newCount
        if (collection.id.isNotBlank()) {
            ConsumerListsListDetailLoader.cacheDisplayedProductCount(collection.id, newCount)
        }
    }
    val previewIds = collection.catalogPreviewProductIds.toMutableList()
    // A product that is already in the preview keeps its position instead of being moved to the
    // front.
    if (!previewIds.contains(productId)) {
        previewIds.add(0, productId)
    }
    // At most four tiles are kept: adding to four existing ids drops the one that was last.
    val trimmed = previewIds.take(4)
    collection.catalogPreviewProductIds = trimmed
    return trimmed
}

/** Prepends [imageUrl] to preview URLs (up to 4 distinct tiles); null when [imageUrl] is blank. */
fun prependPreviewImage(
    currentImages: List<String>?,
    imageUrl: String?,
): List<String>? {
    if (imageUrl.isNullOrBlank()) return null
    // Because distinct keeps the first occurrence, a URL that is already present moves to the
    // front instead of appearing twice.
    val next = listOf(imageUrl) + currentImages.orEmpty()
    return next.distinct().take(4)
}

fun applyProductRemovedFromWishCollection(
    collection: WishCollection,
    productId: String,
    removedImageUrl: String? = null,
): Boolean {
    val previewIds = collection.catalogPreviewProductIds.toMutableList()
    val removedFromPreview = previewIds.removeAll { it == productId }
    if (removedFromPreview) {
        collection.catalogPreviewProductIds = previewIds
    }
    val currentCount = collection.wishesCount ?: 0
    // The count drops whenever it is positive, even if the product was not in the preview; at 0
    // the count stays and only the preview change is reported.
    if (currentCount > 0) {
        val newCount = (currentCount - 1).coerceAtLeast(0)
        collection.wishesCount = newCount
        if (collection.id.isNotBlank()) {
            ConsumerListsListDetailLoader.cacheDisplayedProductCount(collection.id, newCount)
        }
        return true
    }
    return removedFromPreview
}

/** Removes [imageUrl] from preview URLs; null when nothing was removed. */
fun removePreviewImage(
    currentImages: List<String>?,
    imageUrl: String?,
): List<String>? {
    if (imageUrl.isNullOrBlank() || currentImages.isNullOrEmpty()) return null
    val remaining = currentImages.filter { it != imageUrl }
    // Every copy of the URL is removed; an unchanged size means it was absent.
    return if (remaining.size == currentImages.size) null else remaining
}
