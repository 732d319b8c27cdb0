/*
 * Carries the product details of a product event, which Gson maps to snake_case keys.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.productevent

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable and defaults to null, so an instance can hold only the details that are
 * known.
 */
data class ProductEventProductObject (
    @SerializedName("creator_id")
    var creatorId: String? = null,

    @SerializedName("position")
    var position: Int? = null,

    @SerializedName("product_id")
    var productId: String? = null,

    @SerializedName("promotion_id")
    var promotionId: String? = null,

    @SerializedName("slot")
    var slot: String? = null,

    @SerializedName("type")
    var type: String? = null

) : Serializable
