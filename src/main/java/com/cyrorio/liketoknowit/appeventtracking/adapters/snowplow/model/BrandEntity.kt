/*
 * Wraps a brand ID as a Snowplow tracking entity whose payload holds just one "id" entry, tagged
 * with the brand schema.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

data class BrandEntity(
    val id: String
) : SnowplowTrackingEntity {
    override val schema: String = SCHEMA

    companion object {
        const val SCHEMA = "iglu:com.galnerel/brand/jsonschema/1-0-0"
    }

    override fun toPayload(): Map<String, Any> = mapOf(
        "id" to id
    )
}
