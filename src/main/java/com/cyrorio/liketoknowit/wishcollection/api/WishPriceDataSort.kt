/*
 * The single sort field for wish price requests, with its API name.
 */
package com.cyrorio.liketoknowit.wishcollection.api

internal enum class WishPriceDataSort(val apiName: String) {
    PRICE_PERCENT_CHANGE("price_percent_change")
}
