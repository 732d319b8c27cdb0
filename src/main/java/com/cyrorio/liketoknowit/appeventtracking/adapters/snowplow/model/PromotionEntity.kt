/*
 * Describes a promoted item as a context entity. id, creative_id, profile_id, type and position
 * are always present, while name, product_ids and slot are added only when they are set.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

data class PromotionEntity(
    val id: String,
    val creatorId: String? = null,
    val position: Int = 0,
    val type: String = "post",
    val name: String? = null,
    val productIds: List<String>? = null,
    val slot: String? = null,
    val creativeId: String? = null
) : SnowplowTrackingEntity {

    override val schema: String = SCHEMA

    override fun toSelfDescribingJson(): SelfDescribingJson = super.toSelfDescribingJson()

    override fun toPayload(): Map<String, Any?> {
        return buildMap<String, Any?> {
            put("id", id)
            // Falls back to id, so PromotionEntity("p1") reports creative_id "p1".
            put("creative_id", creativeId ?: id)
            // A missing creator still produces the key, because an empty string is put here
            // instead of null, which the inherited null filter would drop.
            put("profile_id", creatorId ?: "")
            put("type", type)
            name?.let { put("name", it) }
            // An empty list is skipped the same as null, so product_ids never goes out empty.
            productIds?.takeIf { it.isNotEmpty() }?.let { put("product_ids", it) }
            slot?.let { put("slot", it) }
            put("position", position)
        }
    }

    companion object {
        const val SCHEMA = "iglu:com.galnerel.commerce/promotion/jsonschema/1-0-1"
    }
}
