/*
 * Serializable request body holding interest ids, encoded to a string by the shared format.
 */
package models.interests

import common.format
import kotlinx.serialization.Serializable

@Serializable
data class FollowedInterestsRequest(
    val ids: List<String>,
) {
    fun toJsonString(): String = format.encodeToString(serializer(), this)
}
