package com.cyrorio.liketoknowit.discover.model

import androidx.compose.runtime.snapshots.Snapshot
import models.ProductDetails

private const val CATALOG_PRODUCT_IMAGE_URL_PREFIX = "https://images.catalog.example/img?v=1&p="

/** Reads [productDetails] without snapshot read observation; null when the read is not allowed. */
fun Product.readProductDetailsSafe(): ProductDetails? {
    return try {
        // Reading without observation keeps callers from subscribing to productDetails changes; an
        // IllegalStateException from the read is turned into null so image lookups fall back
        // instead of failing.
        Snapshot.withoutReadObservation {
            productDetails
        }
    } catch (_: IllegalStateException) {
        null
    }
}

/** Catalog thumbnail URL built from the product details id. */
fun Product.catalogProductImageUrl(): String? =
    productDetailsId?.takeIf { it.isNotBlank() }
        ?.let { "$CATALOG_PRODUCT_IMAGE_URL_PREFIX$it" }
        ?: readProductDetailsSafe()?.id
            ?.takeIf { it.isNotBlank() }
            ?.let { "$CATALOG_PRODUCT_IMAGE_URL_PREFIX$it" }

/**
 * Prefer real product photo: API [imageUrl], then [ProductDetails.imageUrl], then catalog thumb.
 */
fun Product.effectiveDisplayImageUrl(): String? {
    val top = imageUrl?.trim()?.takeIf { it.isNotEmpty() }
    val detailsPhoto = readProductDetailsSafe()?.imageUrl?.trim()?.takeIf { it.isNotEmpty() }
    return when {
        // A top URL that is only the catalog thumb is treated like a missing one, so a details
        // photo wins over it; the thumb is used only when neither photo exists.
        top == null || isUsingCatalogProductImageFallback() -> detailsPhoto ?: top ?: catalogProductImageUrl()
        else -> top
    }
}

/** True when [imageUrl] is the catalog thumb for this product. */
fun Product.isUsingCatalogProductImageFallback(): Boolean {
    val raw = imageUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return false
    // Compares against the freshly built thumb URL, so a change of productDetailsId makes an old
    // thumb count as a real photo.
    return raw == catalogProductImageUrl()
}

/** True when the product has a details id but no real product photo yet. */
fun Product.needsRealProductImageHydration(): Boolean {
    if (productDetailsId.isNullOrBlank()) return false
    val backendPhoto = readProductDetailsSafe()?.imageUrl?.isNotBlank() == true
    val topReal = imageUrl?.isNotBlank() == true && !isUsingCatalogProductImageFallback()
    // Blank details id returns false first, so products with no catalog id never ask for
    // hydration.
    return !(backendPhoto || topReal)
}

/** Sets [imageUrl] to the effective display image when it is missing or only the catalog thumb. */
fun Product.ensureDisplayImageUrlFromDetails() {
    val eff = effectiveDisplayImageUrl() ?: return
    val currentTop = imageUrl?.takeIf { it.isNotBlank() }
    // A non-blank top URL that is not the catalog thumb is kept, so this never overwrites a real
    // photo.
    if (currentTop != null && !isUsingCatalogProductImageFallback()) return
    imageUrl = eff
}

/**
 * Fills in missing image URL, details and details id from [source].
 */
fun Product.mergeDisplayVisualsFrom(source: Product) {
    if (imageUrl.isNullOrBlank() && !source.imageUrl.isNullOrBlank()) {
        imageUrl = source.imageUrl
    }
    val sourceDetails = source.readProductDetailsSafe()
    val targetDetails = readProductDetailsSafe()
    when {
        // Target without details takes the source details object itself, not a copy.
        targetDetails == null && sourceDetails != null -> productDetails = sourceDetails
        sourceDetails != null -> {
            if (targetDetails?.imageUrl.isNullOrBlank() && !sourceDetails.imageUrl.isNullOrBlank()) {
                // Only the details image is filled when the target already has details; its other
                // fields stay as they were.
                targetDetails?.imageUrl = sourceDetails.imageUrl
            }
        }
    }
    if (productDetailsId.isNullOrBlank() && !source.productDetailsId.isNullOrBlank()) {
        productDetailsId = source.productDetailsId
    }
    // Runs last so the merged details and details id can replace a missing or thumb-only top URL.
    ensureDisplayImageUrlFromDetails()
}

/** Whether the product carries any shop URL. */
fun Product.hasConsumerShopLink(): Boolean =
    !hyperlink.isNullOrBlank() || !links?.androidConsumerApp.isNullOrBlank() ||
        !links?.ltkWeb.isNullOrBlank()

/**
 * Fills in missing consumer-shop fields and links from [source].
 */
fun Product.mergeConsumerShopFieldsFrom(source: Product) {
    if (hyperlink.isNullOrBlank() && !source.hyperlink.isNullOrBlank()) {
        hyperlink = source.hyperlink
    }
    if (ltkId.isNullOrBlank() && !source.ltkId.isNullOrBlank()) {
        ltkId = source.ltkId
    }
    if (retailerId.isNullOrBlank() && !source.retailerId.isNullOrBlank()) {
        retailerId = source.retailerId
    }
    if (retailerDisplayName.isNullOrBlank() && !source.retailerDisplayName.isNullOrBlank()) {
        retailerDisplayName = source.retailerDisplayName
    }
    if (matching.isNullOrBlank() && !source.matching.isNullOrBlank()) {
        matching = source.matching
    }
    val srcLinks = source.links ?: return
    val tgtLinks = links
    // With no target links the source links object is shared as is; otherwise only blank entries
    // are filled.
    if (tgtLinks == null) {
        links = srcLinks
        return
    }
    if (tgtLinks.androidConsumerApp.isNullOrBlank() && !srcLinks.androidConsumerApp.isNullOrBlank()) {
        tgtLinks.androidConsumerApp = srcLinks.androidConsumerApp
    }
    if (tgtLinks.ltkWeb.isNullOrBlank() && !srcLinks.ltkWeb.isNullOrBlank()) {
        tgtLinks.ltkWeb = srcLinks.ltkWeb
    }
}
