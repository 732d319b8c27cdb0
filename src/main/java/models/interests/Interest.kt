package models.interests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An interest (topic) a user can follow. dynamicEquivalent is the interest that is followed along
 * with it.
 */
@Serializable
data class Interest(
    val id: String = "",
    @SerialName("name") val title: String = "",
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("media_url") val mediaUrl: String? = null,
    @SerialName("dynamic_equivalent") val dynamicEquivalent: Interest? = null,
    /** Offered only during onboarding, not when interests are added later. */
    @SerialName("is_onboarding_only") val isOnboardingOnly: Boolean? = null,
) {
    /** The display name of the interest. */
    val name: String
        get() = title
}
