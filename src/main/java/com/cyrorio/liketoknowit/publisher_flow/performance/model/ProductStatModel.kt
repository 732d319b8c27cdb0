/*
 * Holds one product's performance figures and display flags plus a click callback; since every
 * parameter has a default, a no-argument instance can be built.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance.model

/**
 * Generated equals includes the callback, and lambdas compare by reference, so otherwise identical
 * instances holding different lambda objects are unequal.
 */
data class ProductStatModel(
    val advertiser: String? = "",
    val commission: String? = "0",
    val clicks: Int? = 0,
    val sales: Int? = 0,
    val salesDisplay: String? = null,
    var heroImage: String? = "",
    var published: String? = "",
    var dateMillis: Long? = 0L,
    var header: Boolean? = false,
    var showSeparator: Boolean? = true,
    var isPlaceholderOnly: Boolean? = false,

    val runOnProductClicked: () -> Unit = {}
)
