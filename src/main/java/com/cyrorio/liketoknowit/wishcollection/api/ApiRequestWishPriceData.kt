/*
 * Maps the package's internal enums to the API strings that callers pass as include, sort and
 * order values in wish price data requests.
 */
package com.cyrorio.liketoknowit.wishcollection.api

object ApiRequestWishPriceData {

    /**
     * Asks for price histories only.
     */
    val includeAll: Array<String>
        get() = arrayOf(WishPriceDataIncludes.PRICE_HISTORIES.apiName)
    /**
     * Asks for price histories and the product details of each wish.
     */
    val includeAllWithProductDetails: Array<String>
        get() = arrayOf(WishPriceDataIncludes.PRICE_HISTORIES.apiName, WishPriceDataIncludes.PRODUCT_DETAILS.apiName)

    /**
     * Sorts by the percent change in price.
     */
    val sortByPrice: String
        get() = WishPriceDataSort.PRICE_PERCENT_CHANGE.apiName
    val ascending: String
        get() = WishPriceDataOrder.ASC.apiName
    val descending: String
        get() = WishPriceDataOrder.DESC.apiName
}
