package com.cyrorio.liketoknowit.compose.discover

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import kotlin.Pair

/** Replace the v2 discover product carousel with a copy of the given list. */
internal fun DiscoverDataVM.setCarouselProducts(carousel: List<Pair<Product, LtkWithPublisher>>) {
    // A copy is stored so later changes to the caller's list do not reach the carousel.
    v2DiscoverProductsYouMightLike.value = carousel.toList()
}
