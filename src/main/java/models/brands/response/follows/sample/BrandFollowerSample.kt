/*
 * Converts a follower sample of meta and nodes to and from JSON text, using the shared format from
 * getFormat in both directions.
 */
package models.brands.response.follows.sample

import common.getFormat
import kotlinx.serialization.Serializable

@Serializable
data class BrandFollowerSample(
	var meta: Meta? = null,
	var nodes: List<Node?>? = null,
) {
	fun toJsonString(): String = getFormat().encodeToString(serializer(), this)

	companion object {
		fun fromJsonString(jsonString: String): BrandFollowerSample? {
			return try {
				getFormat().decodeFromString(serializer(), jsonString)
			} catch (_: Exception) {
				// Any decoding failure, such as malformed JSON, yields null instead of throwing.
				null
			}
		}
	}
}
