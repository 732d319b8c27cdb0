package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.wishcollection.api.normalizedSavedEntityKey
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Applies a [fetchRecentlyViewed] response, keeping the optimistic top row ahead of the server
 * ordering and restoring prior wishes by normalized product key.
 */
internal fun ConsumerProfileTabVM.applyRecentlyViewed(
    products: List<LtkWithProduct>,
    priorTop: LtkWithProduct?,
    priorWishesByProductKey: Map<String, Wish>,
) {
    // Merging first keeps the optimistic top row ahead of server order before wishes are restored.
    val ordered = ConsumerProfileTabVM.mergeServerWithOptimisticTop(products, priorTop)
    ordered.forEach { row ->
        if (row.product.wish != null) return@forEach
        val w = priorWishesByProductKey[normalizedSavedEntityKey(row.product.id)] ?: return@forEach
        // The restored wish is relinked both ways to the new row's product so it does not point at
        // the stale one.
        w.productId = row.product.id
        w.product = row.product
        row.product.wish = w
    }
    // Clear then add replaces the list contents in place, keeping the same observed list instance.
    recentlyViewedProducts.clear()
    recentlyViewedProducts.addAll(ordered)
    isRecentlyViewedLoading.value = false
    recentlyViewedFetched = true
}
