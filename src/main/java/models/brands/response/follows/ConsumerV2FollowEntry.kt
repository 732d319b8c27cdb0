/*
 * Models a JSON follow record with two optional identifiers and picks whichever one is usable.
 */
package models.brands.response.follows

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConsumerV2FollowEntry(
    @SerialName("profile_id") val profileId: String? = null,
    @SerialName("user_id") val userId: String? = null,
) {
    /**
     * Prefers profileId unless it is blank; for example, profileId "" and userId "u1" gives "u1",
     * and both blank or null gives null.
     */
    fun resolvedId(): String? =
        profileId?.takeIf { it.isNotBlank() } ?: userId?.takeIf { it.isNotBlank() }
}
