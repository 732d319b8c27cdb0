/*
 * Pairs a post id with a reason and round-trips it through JSON with the shared format, using the
 * ltk_id and reason keys.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class LtkPostRecommendation(
    @SerialName("ltk_id")
    var ltkId: String? = "",
    @SerialName("reason")
    var reason: String? = ""
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(LtkPostRecommendation.serializer(), this)
    }

    /**
     * Decodes first, then copies the fields, so a decode that throws leaves this object unchanged.
     */
    fun fromJsonString(jsonString: String) {
        val recommendation = format.decodeFromString(LtkPostRecommendation.serializer(), jsonString)
        this.ltkId = recommendation.ltkId
        this.reason = recommendation.reason
    }

}
