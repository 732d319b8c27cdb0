/*
 * Callers set the tracking fields and then call build to get the final link. build only reads the
 * fields and never changes them, so it can be called again after more fields are set.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.net.Uri

/**
 * A product's outbound link with the click's tracking values: [build] appends each value that is
 * set as a query parameter of [url] (a blank url stays blank).
 */
class Hyperlink(private val url: String, private val context: Context) {

    var isScreenshot: Boolean = false
    var likeNetwork: String? = null
    var likeType: String? = null
    var matchingType: String? = null
    var page: String? = null
    var referrer: String? = null
    var rootReferrer: String? = null
    var hasPriceDrop: Boolean = false
    var pdp: String? = null
    var isOutOfStock: Boolean = false
    var isBackInStock: Boolean = false
    var se: String? = null

    /** Further values (such as A/B test treatments), sent under their own keys. */
    val extraParameters: MutableMap<String, String> = linkedMapOf()

    fun build(): String {
        if (url.isBlank()) return url
        val builder = Uri.parse(url).buildUpon()
        fun put(key: String, value: String?) {
            if (!value.isNullOrEmpty()) builder.appendQueryParameter(key, value)
        }
        put("app", context.packageName)
        // Always added, as true or false, because its string is never empty.
        put("is_screenshot", isScreenshot.toString())
        put("like_network", likeNetwork)
        put("like_type", likeType)
        put("matching_type", matchingType)
        put("page", page)
        put("referrer", referrer)
        put("root_referrer", rootReferrer)
        // pdp is sent only together with a price drop, so a pdp that is set is left out while
        // hasPriceDrop is false.
        if (hasPriceDrop) {
            put("has_price_drop", hasPriceDrop.toString())
            put("pdp", pdp)
        }
        if (isOutOfStock) put("is_out_of_stock", isOutOfStock.toString())
        if (isBackInStock) put("is_back_in_stock", isBackInStock.toString())
        put("se", se)
        // Added last, in insertion order; a key already on the link gets a second entry, because
        // appendQueryParameter adds rather than replaces.
        extraParameters.forEach { (key, value) -> put(key, value) }
        return builder.build().toString()
    }
}
