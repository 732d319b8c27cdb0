/*
 * Wraps one shop id as a context entity. The payload holds only the id key, and the inherited
 * toSelfDescribingJson pairs it with the shop schema.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

data class ShopEntity(
    val id: String
) : SnowplowTrackingEntity {

    override val schema: String = SCHEMA

    override fun toSelfDescribingJson(): SelfDescribingJson = super.toSelfDescribingJson()

    override fun toPayload(): Map<String, Any?> {
        return mapOf("id" to id)
    }

    companion object {
        const val SCHEMA = "iglu:com.galnerel.commerce/shop/jsonschema/1-0-1"
    }
}
