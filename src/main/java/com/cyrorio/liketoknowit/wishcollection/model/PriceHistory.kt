package com.cyrorio.liketoknowit.wishcollection.model

/**
 * The price of a saved product now and before, in one currency, as a favorites row shows it.
 */
data class PriceHistory(
    val currency: String? = null,
    val price: Double? = null,
    val previousPrice: Double? = null,
)
