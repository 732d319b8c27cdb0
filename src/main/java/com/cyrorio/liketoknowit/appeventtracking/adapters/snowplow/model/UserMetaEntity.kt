/*
 * Carries the optional vid as a context entity. A null vid is removed by the inherited null
 * filter, leaving an empty data object under the schema.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

data class UserMetaEntity(
    val vid: String?
) : SnowplowTrackingEntity {

    override val schema: String = SCHEMA

    override fun toSelfDescribingJson(): SelfDescribingJson = super.toSelfDescribingJson()

    override fun toPayload(): Map<String, Any?> {
        return mapOf("vid" to vid)
    }

    companion object {
        const val SCHEMA = "iglu:com.galnerel.commerce/user_meta/jsonschema/1-0-0"
    }
}
