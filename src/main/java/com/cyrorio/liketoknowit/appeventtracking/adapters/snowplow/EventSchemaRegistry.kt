/*
 * Looks up a Snowplow schema URI and a property transform for each analytics event name, and turns
 * a JSONObject of raw event properties into a map for that schema. Callers use mappingFor or
 * schemaFor to find the mapping, then run its transform on the event's properties. Each transform
 * copies only the keys it knows, renames them to underscore form, and leaves out absent or blank
 * values.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow

import org.json.JSONObject

/**
 * Maps short analytics event names to concrete Snowplow schema URIs.
 */
object EventSchemaRegistry {
    const val FALLBACK_CATEGORY = "app_event"

    data class Mapping(
        val schema: String,
        val transform: (JSONObject) -> Map<String, Any>,
    )

    /**
     * Keys are all lowercase, so mappingFor can match them after lowercasing its input.
     */
    private val mappings: Map<String, Mapping> = mapOf(
        "search-query-submitted" to Mapping(
            schema = "iglu:com.galnerel.commerce/search_event/jsonschema/2-0-3",
            transform = ::transformSearchQuerySubmitted,
        ),
        "product-shared" to Mapping(
            schema = "iglu:com.galnerel.commerce/product_share_event/jsonschema/1-0-1",
            transform = ::transformProductShared,
        ),
        "session-start" to Mapping(
            schema = "iglu:com.galnerel.commerce/session_event/jsonschema/1-0-0",
            transform = ::transformSessionEvent,
        ),
        "brand-listing-view" to Mapping(
            schema = "iglu:com.galnerel.commerce/brand_listing/jsonschema/1-0-0",
            transform = ::transformBrandListing,
        ),
    )

    /**
     * Lookup ignores case: "Session-Start" finds the "session-start" mapping. Unknown names return
     * null.
     */
    fun mappingFor(eventName: String): Mapping? = mappings[eventName.lowercase()]

    fun schemaFor(eventName: String): String? = mappingFor(eventName)?.schema

    internal fun transformSearchQuerySubmitted(props: JSONObject): Map<String, Any> = buildMap {
        props.optStringOrNull("search-string")?.let { put("search_term", it) }
        props.optStringOrNull("search_id")?.let { put("search_id", it) }
        props.optStringOrNull("user_id")?.let { put("user_id", it) }
        props.optStringOrNull("currency")?.let { put("currency", it) }
        // optInt falls back to -1 when the key is missing, so only non-negative counts are kept; 0
        // is kept, a missing key is dropped.
        props.optInt("results_count", -1).takeIf { it >= 0 }?.let { put("results_count", it) }
    }

    internal fun transformProductShared(props: JSONObject): Map<String, Any> = buildMap {
        props.optStringOrNull("product-id")?.let { put("product_id", it) }
        props.optStringOrNull("promotion-id")?.let { put("promotion_id", it) }
        props.optStringOrNull("creator-id")?.let { put("creator_id", it) }
        props.optStringOrNull("share-method")?.let { put("share_method", it) }
        props.optStringOrNull("product-url")?.let { put("product_url", it) }
    }

    internal fun transformSessionEvent(props: JSONObject): Map<String, Any> = buildMap {
        // action is always present and defaults to "start" when the property is missing or blank.
        put("action", props.optStringOrNull("action") ?: "start")
        props.optStringOrNull("session-id")?.let { put("session_id", it) }
        props.optStringOrNull("user-id")?.let { put("user_id", it) }
    }

    internal fun transformBrandListing(props: JSONObject): Map<String, Any> = buildMap {
        // brand_id is always put, even when the property is missing or blank.
        put("brand_id", props.optStringOrNull("brand-id") ?: "")
        props.optStringOrNull("brand-name")?.let { put("brand_name", it) }
        props.optInt("position", -1).takeIf { it >= 0 }?.let { put("position", it) }
    }

    /**
     * Treats a missing key, a JSON null and a blank string alike as null, so the transforms leave
     * those keys out.
     */
    private fun JSONObject.optStringOrNull(key: String): String? =
        if (has(key) && !isNull(key)) optString(key).takeIf { it.isNotBlank() } else null
}
