package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decodes with a null profile when "commission_profile" is absent, since the property has a
 * default.
 */
@Serializable
data class CommissionProfileResponse(
    @SerialName("commission_profile")
    val commissionProfile: CommissionProfile? = null
) {
    // Offers of the profile, or an empty list when there is no profile
    val offers: List<CommissionOffer>
        get() = commissionProfile?.offers ?: emptyList()
}
