// Stand-in for the Snowplow Android tracker v6 SelfDescribingJson (analytics service, not
// available here): a schema with its data, as a map of "schema" and "data".
package com.snowplowanalytics.snowplow.payload

/**
 * The map is built once here, while Snowplow's class also lets the data be replaced afterwards.
 */
class SelfDescribingJson(val schema: String, data: Any?) {
    val map: Map<String, Any?> = mapOf("schema" to schema, "data" to data)
}
