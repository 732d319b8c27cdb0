/*
 * Holds one product record as Gson reads it from JSON, with each SerializedName mapping a
 * snake_case key onto a Kotlin property. Every field is nullable and defaults to null, so a key
 * missing from the payload leaves its property null.
 */
package com.cyrorio.liketoknowit.compose.cart.data

import com.google.gson.annotations.SerializedName

/**
 * Only price and localPrice are Doubles. The min, max and sale prices and percentChange stay
 * Strings, so callers must parse those themselves. As a data class, equality and copy cover all
 * nineteen fields.
 */
data class ProductDetails(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("advertiser_name") var advertiserName: String? = null,
    @SerializedName("advertiser_parent_id") var advertiserParentId: String? = null,
    @SerializedName("price") var price: Double? = null,

    @SerializedName("local_price") var localPrice: Double? = null,
    @SerializedName("currency") var currency: String? = null,
    @SerializedName("retailer_id") var retailerId: String? = null,
    @SerializedName("catalog_retailer_product_id") var catalogRetailerProductId: String? = null,
    @SerializedName("catalog_retailer_product_active") var catalogRetailerProductActive: Boolean? = null,
    @SerializedName("catalog_retailer_product_updated_at") var catalogRetailerProductUpdatedAt: String? = null,
    @SerializedName("min_price") var minPrice: String? = null,
    @SerializedName("min_sale_price") var minSalePrice: String? = null,
    @SerializedName("max_price") var maxPrice: String? = null,
    @SerializedName("max_sale_price") var maxSalePrice: String? = null,
    @SerializedName("has_variants") var hasVariants: Boolean? = null,
    @SerializedName("available") var available: Boolean? = null,
    @SerializedName("percent_change") var percentChange: String? = null,
    @SerializedName("image_url") var imageUrl: String? = null
)
