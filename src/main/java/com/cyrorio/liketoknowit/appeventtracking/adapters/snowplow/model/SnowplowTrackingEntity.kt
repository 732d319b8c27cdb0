/*
 * Sets the contract for context entities: each one supplies a schema and a payload map, and the
 * default toSelfDescribingJson drops null values before wrapping them.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

interface SnowplowTrackingEntity {
    val schema: String

    fun toPayload(): Map<String, Any?>

    fun toSelfDescribingJson(): SelfDescribingJson {
        return SelfDescribingJson(
            schema,
            toPayload().filterValues { it != null }
        )
    }
}
