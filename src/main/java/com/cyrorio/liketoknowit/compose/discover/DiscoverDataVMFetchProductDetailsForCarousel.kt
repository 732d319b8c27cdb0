/*
 * Fills in product details for a discover carousel and then publishes it. It runs one batch fetch
 * for the given ids and builds a by-id lookup that copies details and image URL onto matching
 * carousel products in place. Once the fetch callback runs, it hands the same list to the view
 * model on the main scope.
 */
package com.cyrorio.liketoknowit.compose.discover

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import common.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

private suspend fun fetchProductDetailsForCarousel(
    vm: DiscoverDataVM,
    idsToFetch: List<String>,
    carousel: List<Pair<Product, LtkWithPublisher>>
) {
    val product = Product()
    product.fetchProductDetails(idsToFetch, runWhenDone = { fetched ->
        Timber.d("NewDiscover: Fetched ${fetched.size} product details")
        val byId = fetched.associateBy { it.id }
        carousel.forEachIndexed { i, (p, _) ->
            val detailsId = p.productDetailsId
            if (detailsId != null) {
                val details = byId[detailsId]
                if (details != null) {
                    p.productDetails = details
                    p.imageUrl = details.imageUrl
                    Timber.d("NewDiscover: Product[$i] id=${p.id}, detailsId=$detailsId, fetched imageUrl=${details.imageUrl}")
                } else {
                    Timber.d("NewDiscover: Product[$i] id=${p.id}, detailsId=$detailsId, NO MATCH in fetched details")
                }
            }
        }
        CoroutineScope.mainScope.launch {
            vm.setCarouselProducts(carousel)
        }
    })
}
