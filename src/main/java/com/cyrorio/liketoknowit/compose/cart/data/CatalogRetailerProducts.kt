/*
 * Holds one catalog retailer product parsed from JSON with Gson, where each @SerializedName maps a
 * snake_case key to a property. Every property is nullable and defaults to null, so keys missing
 * from the JSON stay null.
 */
package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * Prices and timestamps stay raw strings, so callers must parse them. Every property is a var, so
 * instances can change after parsing, and that also changes the equality and hashCode this data
 * class derives from them.
 */
data class CatalogRetailerProducts(

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("active")
    var active: Boolean? = null,

    @SerializedName("available")
    var available: Boolean? = null,

    @SerializedName("brand")
    var brand: String? = null,

    @SerializedName("currency")
    var currency: String? = null,

    @SerializedName("dt_created")
    var dtCreated: String? = null,

    @SerializedName("dt_updated")
    var dtUpdated: String? = null,

    @SerializedName("image_url")
    var imageUrl: String? = null,

    @SerializedName("price_max")
    var priceMax: String? = null,

    @SerializedName("price_min")
    var priceMin: String? = null,

    @SerializedName("retailer_id")
    var retailerId: String? = null,

    @SerializedName("retailer_url")
    var retailerUrl: String? = null,

    @SerializedName("rp_id")
    var rpId: String? = null,

    @SerializedName("sale_price_max")
    var salePriceMax: String? = null,

    @SerializedName("sale_price_min")
    var salePriceMin: String? = null,

    @SerializedName("source_id")
    var sourceId: String? = null,

    @SerializedName("title")
    var title: String? = null

)
