package models.interests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The name of one interest in one language.
 */
@Serializable
data class InterestTranslation(
    @SerialName("interest_id") val interestId: String = "",
    @SerialName("language_code") val languageCode: String = "",
    val name: String = "",
)
