/*
 * Carries nullable lists of profile recommendations and profiles and converts them to and from
 * JSON with the shared format, and fromJsonString refills an existing instance in place rather
 * than returning a new one.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class LtkProfileRecommendations(
    @SerialName("ltk_profile_recommendations")
    var ltkProfileRecommendations: List<LtkProfileRecommendation>? = null,
    var profiles: List<Profile>? = null,
) : KoinComponent {
    fun toJsonString(): String? {
        return format.encodeToString(LtkProfileRecommendations.serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        val ltkProfileRecommendations: LtkProfileRecommendations =
            format.decodeFromString(
                LtkProfileRecommendations.serializer(),
                jsonString,
            )
        // If decoding throws, it does so before these assignments, so both fields stay unchanged.
        this.ltkProfileRecommendations = ltkProfileRecommendations.ltkProfileRecommendations
        this.profiles = ltkProfileRecommendations.profiles
    }
}
