package models.interests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A named group of interests, as the onboarding shows them in one row.
 */
@Serializable
data class InterestGroup(
    val name: String = "",
    @SerialName("grouped_interests") val groupedInterests: List<Interest> = emptyList(),
)
