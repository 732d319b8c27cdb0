package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.compose.productItem.showAddToWishList
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteObserversAndDelegates
import com.cyrorio.liketoknowit.discover.model.Product
import common.extensions.KotlinExtensions.getStrippedLegacyId
import models.PostsV3Response

internal fun Product.genChatProductCardLayoutFavorite() {
    FavoriteObserversAndDelegates.favoriteProductOptimistic(this)
}

internal fun Product.genChatProductCardLayoutWishList(
    addToWishListApiCall: () -> Unit,
) {
    showAddToWishList(this) {
        genChatProductCardLayoutWishCheck(addToWishListApiCall)
    }
}

internal fun Product.genChatProductCardLayoutWishCheck(
    addToWishListApiCall: () -> Unit,
) {
    // The API call is skipped when the product is already wished for.
    if (!isWishedFor()) {
        addToWishListApiCall()
    }
}

/**
 * Enriches products with missing productDetailsId by matching productReferenceId
 * to the productReferences of a postsV3 response using stripped legacy IDs.
 * Returns the number of products that were updated.
 */
internal fun enrichProductDetailsIds(
    v3Response: PostsV3Response,
    products: List<Product>,
): Int {
    if (products.isNullOrEmpty()) return 0
    val refs = v3Response.productReferences ?: return 0
    // Keys are stripped legacy IDs, so both sides match whatever ID form they arrive in. With
    // duplicate keys, toMap keeps the last reference.
    val mapping = refs.mapNotNull { ref ->
        val refId = ref.id.getStrippedLegacyId()
        // Blank detail IDs are dropped here, so they can never fill a product.
        val detailsId = ref.productDetailId?.takeIf { it.isNotBlank() }
        if (refId.isNotBlank() && detailsId != null) refId to detailsId else null
    }.toMap()
    var enriched = 0
    for (product in products) {
        // Products that already have a non-blank productDetailsId are never overwritten. Matches
        // are written into the given Product objects, so callers see the change without a new
        // list.
        if (product.productDetailsId.isNullOrBlank()) {
            val refId = product.productReferenceId.getStrippedLegacyId()
            val detailsId = mapping[refId]
            if (!detailsId.isNullOrBlank()) {
                product.productDetailsId = detailsId
                enriched++
            }
        }
    }
    return enriched
}

/**
 * Releases the player cache when this effect leaves composition.
 */
internal fun DisposableEffectScope.genChatCreatorCardEffect(cache: CarouselPlayerCache): DisposableEffectResult =
    onDispose { cache.release() }

internal fun DisposableEffectScope.genChatCreatorsCarouselEffect(cache: CarouselPlayerCache): DisposableEffectResult =
    onDispose { cache.release() }

internal fun GenChatCreatorsCarouselSelection(state: State<Set<Int>>): Set<Int> = state.value
