/*
 * Serializes a follow or unfollow body with the shared format, under the wire names user_id,
 * entity_ids and origin.
 */
package models.interests

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of the follow / unfollow interest calls: who connects to which interests, from where.
 */
@Serializable
data class InterestConnectionRequest(
    @SerialName("user_id") val userId: String,
    @SerialName("entity_ids") val entityIds: List<String>,
    val origin: String,
) {
    fun toJsonString(): String = format.encodeToString(serializer(), this)
}
