package api.contacts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One of the user's contacts that has an account: who it is and their profile.
 */
@Serializable
data class MatchedContact(
    @SerialName("user_id") val userId: String = "",
    @SerialName("profile_id") val profileId: String? = null,
    @SerialName("full_name") val fullName: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
)
