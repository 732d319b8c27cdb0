/*
 * Sets the contract for tracked events: toSelfDescribing wraps the null-filtered payload under the
 * event schema and attaches each entity's self-describing JSON in list order.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow.model

import com.snowplowanalytics.snowplow.event.SelfDescribing

interface SnowplowTrackingEvent {
    val schema: String
    val entities: List<SnowplowTrackingEntity>
        get() = emptyList()

    fun toPayload(): Map<String, Any?>

    fun toSelfDescribing(): SelfDescribing {
        // Read into a local first because inside apply, entities would resolve to the
        // SelfDescribing's own list.
        val trackingEntities = entities
        return SelfDescribing(
            schema,
            toPayload().filterValues { it != null }
        ).apply {
            trackingEntities.forEach {
                this.entities.add(it.toSelfDescribingJson())
            }
        }
    }
}
