/*
 * Looks up product details for a batch of ids and attaches each result to the matching product
 * item, recording every item's state on the follower view model along the way.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.discover.model.Product

internal suspend fun SwipeVideoFeedViewModel.fetchProductDetailsForItems(
    detailsIds: List<String>,
    itemContents: List<ProductComposableItemContent>
) {
    val product = Product()
    product.fetchProductDetails(detailsIds) { productDetails ->
        for (productItemVM in itemContents) {
            // The state is added before matching, so items that get no details are still recorded.
            followerViewModel.productItemStates.add(productItemVM.state.value)
            // Match the fetched details to this item by its product details id
            val details = productDetails.firstOrNull {
                // The first match wins when ids repeat.
                it.id == productItemVM.state.value.productVM.ltkWithProduct.value.product.productDetailsId
            }
            // Items with no matching details are left as they were, apart from being recorded
            // above.
            if (details != null) {
                productItemVM.showContentImmediately.value = true
                productItemVM.state.value.productVM.ltkWithProduct.value.product.productDetails = details
                productItemVM.state.value.productVM.ltkWithProduct.value.product.imageUrl = details.imageUrl
            }
        }
    }
}
