/*
 * Request listing ids and related data to include, converted to and from JSON via the shared
 * format.
 */
package models.brands.request

import common.format
import kotlinx.serialization.Serializable

@Serializable
data class BrandsPostsRequest(
    var ids: List<String>? = null,
    var includes: List<String> =
        listOf("products", "mediaObjects", "profiles")
) {
    fun toJsonString() =
        format.encodeToString(serializer(), this)

    /**
     * Returns a new instance, leaving the receiver untouched.
     */
    fun fromJsonString(jsonString: String) : BrandsPostsRequest {
        return format.decodeFromString(serializer(), jsonString)
    }
}
