/*
 * Describes a view of a promoted post as a Snowplow event: the payload nests a promotion JSON
 * object under a fixed "view" action, and the UI component source, when given, is attached as the
 * only entity.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

import org.json.JSONObject

data class PostImpressionEvent(
    val promotionId: String,
    val creatorId: String,
    val position: Int = 0,
    val type: String = "post",
    val name: String? = null,
    val productIds: List<String>? = null,
    val slot: String? = null,
    val creativeId: String? = null,
    val uiComponentSource: UiComponentSourceEntity? = null
) : SnowplowTrackingEvent {
    override val schema: String = SCHEMA

    companion object {
        const val SCHEMA = "iglu:com.galnerel.commerce/promotion_event/jsonschema/1-0-0"
    }

    override val entities: List<SnowplowTrackingEntity>
        get() = listOfNotNull(uiComponentSource)

    override fun toPayload(): Map<String, Any> = mapOf(
        "action" to "view",
        "promotion" to JSONObject(mutableMapOf<String, Any>().let { map ->
            map["id"] = promotionId
            // A null creativeId falls back to promotionId, so creative_id is always present.
            map["creative_id"] = creativeId ?: promotionId
            map["creator_id"] = creatorId
            map["type"] = type
            name?.let { map["name"] = it }
            // An empty productIds list is skipped just like null, so product_ids appears only with
            // at least one ID.
            productIds?.takeIf { it.isNotEmpty() }?.let { map["product_ids"] = it }
            slot?.let { map["slot"] = it }
            map["position"] = position
            map
        })
    )
}
