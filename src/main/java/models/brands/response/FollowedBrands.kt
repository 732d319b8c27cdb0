/*
 * Holds a page of followed-brand nodes plus paging metadata, converted to and from JSON through
 * the shared format instance.
 */
package models.brands.response

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class FollowedBrands(
    var meta: Meta? = null,
    var nodes: List<Node>? = emptyList()
) {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Returns a freshly decoded instance without reading this one's fields, and decoding errors
     * propagate to the caller.
     */
    fun fromJsonString(jsonString: String): FollowedBrands {
        return format.decodeFromString(jsonString)
    }
}
