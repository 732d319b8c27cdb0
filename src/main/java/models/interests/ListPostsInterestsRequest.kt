/*
 * Wraps a list of post IDs under the key post_ids and encodes itself to a string.
 */
package models.interests

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ListPostsInterestsRequest(
    @SerialName("post_ids") val postIds: List<String>,
) {
    fun toJsonString(): String {
        // Encodes with the shared format instance and this class's generated serializer, so that
        // instance's settings shape the output.
        return format.encodeToString(serializer(), this)
    }
}
