/*
 * Holds one retailer product as Gson reads it from JSON. Each property is bound to a snake_case
 * key through @SerializedName, so renaming a Kotlin property does not change which key it reads.
 * Prices stay as strings and are not parsed into numbers. The variant map and the size chart stay
 * as raw JsonObject trees, so callers must walk them by key themselves.
 */
package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also creates a no-argument constructor, and Gson can
 * use it. A key missing from the JSON then keeps its default: available is false, currency is
 * "USD", and the lists and objects are empty rather than null.
 */
data class RetailerProduct(@SerializedName(value = "id") var id: String? = null,
                           @SerializedName(value = "title") var title: String? = null,
                           @SerializedName(value = "brand") var brand: String? = null,
                           @SerializedName(value = "source_id") var sourceId: String? = null,
                           @SerializedName(value = "retailer_id") var retailerId: String? = null,
                           @SerializedName(value = "retailer_url") var retailerUrl: String? = null,
                           @SerializedName(value = "retailer_name") var retailerName: String? = null,
                           @SerializedName(value = "available") var available: Boolean? = false,
                           @SerializedName(value = "image_url") var imageUrl: String? = null,
                           @SerializedName(value = "additional_image_urls") var additionalImageUrls: ArrayList<String> = arrayListOf(),
                           @SerializedName(value = "price_min") var priceMin: String? = null,
                           @SerializedName(value = "price_max") var priceMax: String? = null,
                           @SerializedName(value = "sale_price_min") var salePriceMin: String? = null,
                           @SerializedName(value = "sale_price_max") var salePriceMax: String? = null,
                           @SerializedName(value = "currency") var currency: String? = "USD",
                           @SerializedName(value = "options") var options: ArrayList<Options> = arrayListOf(),
                           @SerializedName(value = "variants") var variants: ArrayList<Variants> = arrayListOf(),
                           @SerializedName(value = "variants_map") var variantsMap: JsonObject = JsonObject(),
                           @SerializedName(value = "size_chart") var sizeChart: JsonObject = JsonObject(),
                           @SerializedName(value = "policies") var policies: ArrayList<Policy> = arrayListOf()
)
