/*
 * Holds one product's details as request data, with Gson mapping each property to the snake_case
 * JSON key named in its annotation.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field has a default, so an empty instance can be filled in later; price is kept as a
 * String defaulting to "0", and only rpv_id may be null.
 */
data class ApiRequestProductDataForReferences(
        @SerializedName("currency") var currency: String = "USD",
        @SerializedName("title") var title: String = "",
        @SerializedName("retailer_id") var retailerId: String = "",
        @SerializedName("url") var url: String = "",
        @SerializedName("price") var price: String = "0",
        @SerializedName("image_url") var imageUrl: String = "",
        @SerializedName("rpv_id") var productId: String? = null
): Serializable
