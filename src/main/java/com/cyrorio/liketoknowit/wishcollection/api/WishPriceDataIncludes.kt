/*
 * Related data a wish price request can ask to include, each one paired with the name sent to the
 * API.
 */
package com.cyrorio.liketoknowit.wishcollection.api

internal enum class WishPriceDataIncludes(val apiName: String) {
    PRICE_HISTORIES("price_histories"),
    FAKE_PRICE("fake_price"),
    PRODUCT_DETAILS("product_details")
}
