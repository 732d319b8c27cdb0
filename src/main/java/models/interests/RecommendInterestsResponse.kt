/*
 * Decodes a JSON payload of selected and recommended interests into this data class through the
 * shared getFormat() format, and turns any decoding failure into null.
 */
package models.interests

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecommendInterestsResponse(
    @SerialName("selected_interests") val selectedInterests: List<Interest> = listOf(),
    @SerialName("recommended_interests") val recommendedInterests: List<Interest> = listOf(),

    ) {
    companion object {
        fun fromJsonString(jsonString: String): RecommendInterestsResponse? {
            try {
                return getFormat().decodeFromString<RecommendInterestsResponse>(jsonString)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
