/*
 * Search query and result count, sent as JSON via the shared format.
 */
package models.brands.request

import common.format
import kotlinx.serialization.Serializable

@Serializable
data class BrandSearchRequest(
    var query: String = "",
    var count: Int = 20,
) {
    fun toJsonString() =
        format.encodeToString(serializer(), this)

    /**
     * Returns a new instance; the receiver is untouched.
     */
    fun fromJsonString(jsonString: String) : BrandSearchRequest {
        return format.decodeFromString(serializer(), jsonString)
    }

}
