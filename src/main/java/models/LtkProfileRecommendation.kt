/*
 * Carries a recommendation id, profile id and reason, and reads or writes them as snake_case JSON
 * through the shared format; keys absent from the input fall back to the empty-string defaults.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class LtkProfileRecommendation(
    @SerialName("recommendation_id")
    var recommendationId: String? = "",
    @SerialName("profile_id")
    var profileId: String? = "",
    @SerialName("reason")
    var reason: String? = ""
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(LtkProfileRecommendation.serializer(), this)
    }

    /**
     * All three fields are assigned only after decoding succeeds, so a failed parse changes
     * nothing.
     */
    fun fromJsonString(jsonString: String) {
        val recommendation = format.decodeFromString(LtkProfileRecommendation.serializer(), jsonString)
        this.recommendationId = recommendation.recommendationId
        this.profileId = recommendation.profileId
        this.reason = recommendation.reason
    }

}
