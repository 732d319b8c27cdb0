package models.brands.response.status

import common.format
import kotlinx.serialization.Serializable

/**
 * Blueprint that can respond to the api when checking for brands status
 */
@Serializable
data class BrandsStatus(
    var nodes: List<Node?>? = null
) {
    /**
     * Uses the shared format, so encoding matches what fromJsonString reads back.
     */
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Ignores the receiver's own state; any parse failure, whether bad JSON or wrong shape, yields
     * null rather than an exception.
     */
    fun fromJsonString(jsonString: String): BrandsStatus? {
        return try {
            format.decodeFromString(serializer(), jsonString)
        } catch (e: Exception) {
            null
        }
    }
}
