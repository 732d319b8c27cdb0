/*
 * Describes the promotion inside a post promotion event. kotlinx serialization uses the Kotlin
 * property names, while Gson reads the SerializedName values and writes snake_case keys such as
 * product_ids and creator_id.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.entityclasses.schemas.postpromotionevent

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * creatorId has no default, so every caller must supply it. id defaults to an empty string rather
 * than null, and the other fields may stay null.
 */
@kotlinx.serialization.Serializable
data class PostPromotion(
    @SerializedName(value = "id")
    val id: String = "",
    @SerializedName(value = "name")
    val name: String? = null,
    @SerializedName(value = "product_ids")
    val productIds: List<String>? = null,
    @SerializedName(value = "position")
    val position: Int? = null,
    @SerializedName(value = "creative_id")
    val creativeId: String? = null,
    @SerializedName(value = "type")
    val type: String? = null,
    @SerializedName(value = "slot")
    val slot: String? = null,
    @SerializedName(value = "creator_id")
    val creatorId: String
) : Serializable
