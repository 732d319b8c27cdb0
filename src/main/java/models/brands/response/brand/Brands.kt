/*
 * Serializable list of brand profiles, null when absent, encoded and decoded as JSON with the
 * shared format object.
 */
package models.brands.response.brand

import common.format
import kotlinx.serialization.Serializable

@Serializable
internal data class Brands(
    var profiles: List<Brand>? = null
) {
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString: String): Brands {
        return format.decodeFromString(serializer(), jsonString)
    }
}
