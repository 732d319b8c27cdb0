/*
 * Sends a product view: the payload pairs the fixed action "view" with the product's own payload,
 * and since entities keeps the empty default, no context entities are attached.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

import com.snowplowanalytics.snowplow.event.SelfDescribing
import org.json.JSONObject

data class ProductImpressionEvent(
    val product: ProductEntity
) : SnowplowTrackingEvent {

    override val schema: String = SCHEMA

    override val entities: List<SnowplowTrackingEntity>
        get() = super.entities

    override fun toSelfDescribing(): SelfDescribing = super.toSelfDescribing()

    override fun toPayload(): Map<String, Any?> {
        // The product goes in as a nested JSONObject, so its nulls are filtered here; the event's
        // own null filter only checks top-level values.
        return mapOf(
            "action" to "view",
            "product" to product.toPayload().filterValues { it != null }.let { JSONObject(it) }
        )
    }

    companion object {
        const val SCHEMA = "iglu:com.galnerel.commerce/product_event/jsonschema/1-0-0"
    }
}
