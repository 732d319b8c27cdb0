/*
 * Builds a product entity payload for Snowplow in which product ID, promotion ID and position are
 * always written, while type, slot and creator ID are added only when they are non-null.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

data class ProductEntity(
    val productId: String,
    val promotionId: String,
    val position: Int = 0,
    val type: String? = null,
    val slot: String? = null,
    val creatorId: String? = null
) : SnowplowTrackingEntity {
    override val schema: String = "iglu:com.galnerel.commerce/product/jsonschema/1-0-0"

    override fun toPayload(): Map<String, Any> = mutableMapOf<String, Any>().let { map ->
        map["product_id"] = productId
        map["promotion_id"] = promotionId
        // position defaults to 0, so it is never left out of the payload.
        map["position"] = position
        type?.let { map["type"] = it }
        slot?.let { map["slot"] = it }
        creatorId?.let { map["creator_id"] = it }
        map
    }
}
