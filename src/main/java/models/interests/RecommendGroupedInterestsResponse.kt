/*
 * Decodes a JSON reply into its list of interest groups. The list is read from the
 * recommended_grouped_interests key and becomes empty when that key is absent.
 */
package models.interests

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecommendGroupedInterestsResponse(
    @SerialName("recommended_grouped_interests") val recommendedGroupedInterests: List<InterestGroup> = emptyList(),
) {
    companion object {
        fun fromJsonString(jsonString: String): RecommendGroupedInterestsResponse? {
            return try {
                format.decodeFromString(serializer(), jsonString)
            } catch (e: Exception) {
                // Any decoding exception, such as malformed JSON, turns into null, so callers must
                // check for it.
                null
            }
        }
    }
}
