/*
 * Sort directions for wish price requests, as their API strings.
 */
package com.cyrorio.liketoknowit.wishcollection.api

internal enum class WishPriceDataOrder(val apiName: String) {
    ASC("asc"),
    DESC("desc")
}
