package com.cyrorio.liketoknowit.compose.following.breakers

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * State for the trending products breaker.
 *
 * @property creator The creator for the breaker, if any.
 * @property items Pairs of (Product, LtkWithPublisher) shown in the breaker.
 */
data class TrendingProductsBreakerState(
    val creator: Publisher? = null,
    val items: List<Pair<Product, LtkWithPublisher>> = emptyList()
)
